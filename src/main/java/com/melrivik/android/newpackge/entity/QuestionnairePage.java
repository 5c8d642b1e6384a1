package com.melrivik.android.newpackge.entity;

import java.io.File;
import java.util.List;

/**
 * A page of the questionnaire: a welcome page (image, big title, description) or a gathering page
 * (image, question title and its options).
 */
public class QuestionnairePage {
    public boolean isGatheringPage;
    public File imageFile;
    public String title;
    public List<QuestionnaireOption> options;
    public int welcomeImageRes;
    public String description;
}
