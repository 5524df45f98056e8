/*
 * Declares three nested unchecked exceptions, each a RuntimeException subclass that only carries a
 * message, so throwers need no throws clause and callers can tell failures apart by type.
 */
package com.lanvivio.soda.ui.photo.common;

public interface PhotoExceptions
{

    public static final class PhotoFilterException extends RuntimeException
    {

        public PhotoFilterException(String string)
        {
            super(string);
        }
    }

    public static final class PhotoCacheException extends RuntimeException
    {

        public PhotoCacheException(String string)
        {
            super(string);
        }
    }

    public static final class PhotoDataException extends RuntimeException
    {

        public PhotoDataException(String string)
        {
            super(string);
        }
    }
}
