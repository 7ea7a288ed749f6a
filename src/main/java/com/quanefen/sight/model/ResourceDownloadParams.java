/*
 * Bundles an open HTTP connection, the destination file, the expected file size and the resource's
 * ETag, so a resource download can be handed on as one value.
 */
package com.quanefen.sight.model;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;

public class ResourceDownloadParams implements Serializable {
    public HttpURLConnection urlConnection;
    public int fileSize;
    public File file;
    public String resourceETag;

    public ResourceDownloadParams(HttpURLConnection urlConnection, File file, int fileSize, String resourceETag) {
        this.urlConnection = urlConnection;
        this.file = file;
        this.fileSize = fileSize;
        this.resourceETag = resourceETag;
    }
}
