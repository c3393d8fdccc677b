package com.pelmeria.zenneria.util;

/**
 * Image to download: remote URL and local file name.
 */
public class ImageInfo {

    private String m_imageName;
    private String m_imagePath;

    public void setM_imageName(String m_imageName) {
        this.m_imageName = m_imageName;
    }

    public void setM_imagePath(String m_imagePath) {
        this.m_imagePath = m_imagePath;
    }
}
