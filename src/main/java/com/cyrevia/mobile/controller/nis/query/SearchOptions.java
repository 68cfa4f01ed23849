/*
 * Mutable settings holder; a null pageSize makes ImageSearchTask send no count parameter.
 */
package com.cyrevia.mobile.controller.nis.query;

/**
 * How an image search runs: from typed input or not, its first page and page size.
 */
public class SearchOptions {
    public boolean fromInput;
    public int startingPage;
    public Integer pageSize;
}
