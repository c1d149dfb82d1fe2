package com.a.a.request;

/**
 * A file part of a request (RequestParams2 only keeps a list of them).
 */
public class FileItem {
}
