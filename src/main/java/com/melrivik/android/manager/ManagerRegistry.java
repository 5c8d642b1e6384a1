package com.melrivik.android.manager;

import com.melrivik.android.manager.service.common.RecordPresenter;
import com.melrivik.android.manager.service.common.SpeechService;
import com.melrivik.android.manager.contract.core.ResourceProvider;
import com.melrivik.android.manager.service.repository.ConfigRepository;
import com.melrivik.android.manager.service.repository.KnowledgeRepository;
import com.melrivik.android.manager.service.repository.RoomRepository;
import com.melrivik.android.manager.service.repository.StatisticsRepository;
import com.melrivik.android.manager.service.repository.StudyRepository;
import com.melrivik.android.manager.service.message.MessageManager;

public class ManagerRegistry {
    private static final MessageManager prefsStore = new MessageDispatcher();
    private static final StudyRepository dbHelper = new StudyManager();

    private static final RoomRepository transactionRunner = new RoomTransaction();

    private static final KnowledgeRepository dbStore = new SubjectStudyManager();
    private static final StatisticsRepository statisticsStore = new StatisticsManager();

    private static final SpeechService speechService = new SpeechRecognizer();
    private static final ResourceCache serverStore = new ResourceCache();

    private static final RecordPresenter recordPresenter = new AudioPlaybackController();

    private static final AppConfigManager settingsStore = new AppConfigManager();

    public static MessageManager getPrefsStore() {
        return prefsStore;
    }

    public static StudyRepository getDbHelper() {
        return dbHelper;
    }

    public static SpeechService getSpeechService() {
        return speechService;
    }

    public static ResourceProvider getServerStore() {
        return serverStore;
    }

    public static RecordPresenter getRecordPresenter() {
        return recordPresenter;
    }

    public static RoomRepository getTransactionRunner() {
        return transactionRunner;
    }

    public static KnowledgeRepository getDbStore() {
        return dbStore;
    }

    public static StatisticsRepository getStatisticsStore() {
        return statisticsStore;
    }

    public static ConfigRepository getSettingsStore() {
        return settingsStore;
    }
}
