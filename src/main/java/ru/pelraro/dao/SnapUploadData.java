package ru.pelraro.dao;

/**
 * A snap upload in progress; its id ties the upload record to the snap.
 */
public class SnapUploadData {
    public Long id;

    public SnapUploadData(Long id) {
        this.id = id;
    }
}
