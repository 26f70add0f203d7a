/*
 * Groups an Intent and a File into one value with plain getters and setters. Both fields stay null
 * until their setters are called.
 */
package org.zaldenia.measureapp.model;

import android.content.Intent;

import java.io.File;

public class ExportPayload {

    private Intent intent;

    private File file;

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
