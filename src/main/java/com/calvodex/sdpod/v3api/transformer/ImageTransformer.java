package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;

/**
 * Base of the transformers that link to images.
 */
public class ImageTransformer extends EntityTransformer {

	public ImageTransformer(Entity entity) {
		super(entity);
	}

	protected boolean isSlashNeeded(String path) {
		return !path.endsWith("/");
	}
}
