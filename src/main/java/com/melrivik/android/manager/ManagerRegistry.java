/*
 * Static registry that creates one instance of each manager when the class is first loaded. Every
 * getter returns that same instance, typed by the interface callers should use. AppConfigManager,
 * for example, is exposed as a ConfigRepository and reaches the resource cache through
 * getResourceProvider. Since the fields are final and set in static initializers, there is no
 * registration or reset step, and the instances last as long as the class stays loaded.
 */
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
    private static final MessageManager messageManager = new MessageDispatcher();
    private static final StudyRepository studyRepository = new StudyManager();

    private static final RoomRepository roomRepository = new RoomTransaction();

    private static final KnowledgeRepository knowledgeRepository = new SubjectStudyManager();
    private static final StatisticsRepository statisticsStore = new StatisticsManager();

    private static final SpeechService speechService = new SpeechRecognizer();
    private static final ResourceCache resourceCache = new ResourceCache();

    private static final RecordPresenter recordPresenter = new AudioPlaybackController();

    private static final AppConfigManager settingsStore = new AppConfigManager();

    public static MessageManager getMessageManager() {
        return messageManager;
    }

    public static StudyRepository getStudyRepository() {
        return studyRepository;
    }

    public static SpeechService getSpeechService() {
        return speechService;
    }

    /**
     * The single ResourceCache instance is handed out as a ResourceProvider.
     */
    public static ResourceProvider getResourceProvider() {
        return resourceCache;
    }

    public static RecordPresenter getRecordPresenter() {
        return recordPresenter;
    }

    public static RoomRepository getRoomRepository() {
        return roomRepository;
    }

    public static KnowledgeRepository getKnowledgeRepository() {
        return knowledgeRepository;
    }

    public static StatisticsRepository getStatisticsStore() {
        return statisticsStore;
    }

    /**
     * Callers see only the ConfigRepository methods of AppConfigManager.
     */
    public static ConfigRepository getSettingsStore() {
        return settingsStore;
    }
}
