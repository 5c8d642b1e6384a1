package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.model.SubjectModel;

import java.util.List;

/** The subjects of the catalogue, as ListCallback loads them. */
class SubjectCatalog {
    List<SubjectModel> subjects;
}
