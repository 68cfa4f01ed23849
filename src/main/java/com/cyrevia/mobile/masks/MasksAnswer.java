/*
 * Plain mutable fields with no logic; each mask and the model carry their own archive path,
 * relative to base_url.
 */
package com.cyrevia.mobile.masks;

import java.util.List;

/**
 * The masks list as the server sends it: the engine model, the masks and the base url of their
 * files.
 */
public class MasksAnswer {
    public String base_url;
    public MaskSource model;
    public List<Mask> masks;
}
