/*
 * Plain data holder with a single public integer, document_type.
 */
package com.melrivik.android.sync;

public class DocumentTypeBody {
    public int document_type;
}
