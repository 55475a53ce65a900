package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryIo;

/**
 * Makes the steps that work on files of the terminal's file system over one link. The steps are
 * not started here: the caller adds them to the session.
 */
public final class AccessoryFileService {
    private final AccessoryIo accessoryIo;

    public AccessoryFileService(AccessoryIo accessoryIo) {
        this.accessoryIo = accessoryIo;
    }

    /**
     * Selects the file; the callback gets its size.
     */
    public VipaStepHandler selectFile(String fileName, ResultCallback<VipaSelectFileHandler.SelectedFile> callback) {
        return new VipaSelectFileHandler(accessoryIo, fileName, callback);
    }

    /**
     * Reads size bytes of the selected file.
     */
    public VipaStepHandler download(int size, ResultCallback<byte[]> callback) {
        return new ReadBinaryHandler(accessoryIo, size, callback);
    }

    /**
     * The download for software that lacks the fast file download. The tree holds one read step
     * only, so this reads the file the same way as download.
     */
    public VipaStepHandler downloadAlt(int size, ResultCallback<byte[]> callback) {
        return new ReadBinaryHandler(accessoryIo, size, callback);
    }

    /**
     * Renames currentFileName to newFileName.
     */
    public DisplayHtmlOperation rename(String currentFileName, String newFileName, DisplayResultListener listener) {
        return new DisplayHtmlOperation(accessoryIo, currentFileName, newFileName, listener);
    }
}
