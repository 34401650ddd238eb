/*
 * Stand-in for the map SDK's package manager of the vendor's package source: a PackageManager
 * (see there) over the given folder; the source name is kept. Fails like the SDK when the folder
 * can't be made.
 */
package com.rallevia.packagemanager;

import java.io.File;
import java.io.IOException;

public class CartoPackageManager extends PackageManager {
    private final String source;

    public CartoPackageManager(String source, String dataFolder) throws IOException {
        super(dataFolder);
        this.source = source;
        File folder = new File(dataFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create package folder " + dataFolder);
        }
    }
}
