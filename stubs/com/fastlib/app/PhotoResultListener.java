// Stands in for the unserved com.fastlib library: receives the file path of a photo from the camera or the album.
package com.fastlib.app;

public interface PhotoResultListener {
    void onPhotoResult(String path);
}
