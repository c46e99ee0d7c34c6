package com.calvodex.sdpod.v3api.handlerimpl;

import com.calvodex.sdpod.v3api.entity.Entity;

/**
 * The handler of entities whose requests may carry part of their data.
 */
public class PartialDataHandler extends DefaultEntityHandler {

	public PartialDataHandler(Entity entity) {
		super(entity);
	}
}
