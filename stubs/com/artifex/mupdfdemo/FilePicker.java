// Stand-in for the MuPDF viewer library (not served here): the file-picking hook that screens
// hosting a reader implement. This stand-in never asks for a file.
package com.artifex.mupdfdemo;

public abstract class FilePicker {

    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
