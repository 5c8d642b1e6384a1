/*
 * Holds a serializable note tied to a subject, knowledge point and question. The old int
 * question_id defaults to -1, and question_id_v2 carries the id as a string.
 */
package com.melrivik.android.model.review;

import java.io.Serializable;

public class NoteModel implements Serializable {

    public String _id;

    public String subject_id;

    public String knowledge_id;

    public String question_id_v2;

    /**
     * 记录的错题ID，<code>question_id_v2</code> 用于替代<code>question_id</code>
     */
    @Deprecated
    public int question_id = -1;

    public String text;
}
