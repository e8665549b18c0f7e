/*
 * FileFilter that accepts only directories, whatever mode it holds; for example File.listFiles
 * with it keeps subdirectories and drops plain files.
 */
package app.session;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    public final int mode;
    public DirectoryFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.mode) {
            case 0:
                return file.isDirectory();
            default:
                return file.isDirectory();
        }
    }
}
