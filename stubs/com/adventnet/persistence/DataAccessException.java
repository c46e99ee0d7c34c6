// Stand-in for the persistence library's failure: the library is not served by any registry.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
}
