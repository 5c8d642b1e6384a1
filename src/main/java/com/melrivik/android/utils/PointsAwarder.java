/*
 * Builds one PointsModel per kind of reward and passes it to UserDataStore. Each model carries a
 * numeric type from 0 to 5, a localized title, a point amount and the current time. The
 * UserDataStore method each award calls decides whether the entry is added, and every method
 * returns that method's result unchanged.
 */
package com.melrivik.android.utils;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.point.PointsModel;
import com.melrivik.android.sync.UserDataStore;

public class PointsAwarder {

  // 每日完成学习获得150积分
  public static boolean awardDailyCompleted() {
    PointsModel logs = new PointsModel();
    logs.type = 0;
    logs.title = App.getContext().getString(R.string.points_action_daily_completed_knowledge);
    logs.num = 150;
    logs.created_at = System.currentTimeMillis();

    return UserDataStore.getInstance().addPointsOncePerDay(logs);
  }

  // 完成学习任务获得150积分
  public static boolean awardCompletedKnowledge() {
    PointsModel logs = new PointsModel();
    logs.type = 1;
    logs.title = App.getContext().getString(R.string.points_action_completed_knowledge);
    logs.num = 150;
    logs.created_at = System.currentTimeMillis();

    return UserDataStore.getInstance().addLimitedPoints(logs);
  }

  // 完成PK赢了对手获得150积分
  public static boolean awardWinAgainst() {
    PointsModel logs = new PointsModel();
    logs.type = 2;
    logs.title = App.getContext().getString(R.string.points_action_win_against);
    logs.num = 150;
    logs.created_at = System.currentTimeMillis();

    return UserDataStore.getInstance().addLimitedExtraPoints(logs);
  }

  // 每个科目分阶段测试获得500积分，最终考试获得1000积分
  public static boolean awardStageTest(SubjectModel subject, int stage) {
    // Stage 4 counts as the final test and earns 1000 points with the final-test title. Any other
    // stage value, including 0 or a negative number, earns 500 with the stage-test title.
    int points = stage == 4 ? 1000 : 500;
    String title = stage == 4
        ?  App.getContext().getString(R.string.points_action_subject_final_test, subject.subjectName)
        :  App.getContext().getString(R.string.points_action_subject_stage_test, subject.subjectName);

    PointsModel logs = new PointsModel();
    logs.type = 3;
    // Subject id and stage are stored on the entry itself and are also passed separately to
    // addPointsOnceForKey.
    logs.subject_id = subject.subjectId;
    logs.stage = stage;
    logs.title = title;
    logs.num = points;
    logs.created_at = System.currentTimeMillis();

    return UserDataStore.getInstance().addPointsOnceForKey(subject.subjectId, stage, logs);
  }

  // 每个科目完成全部学习任务获得2000积分
  public static boolean awardSubjectCompleted(SubjectModel subject) {
    String title = App.getContext().getString(R.string.points_action_subject_completed, subject.subjectName);

    PointsModel logs = new PointsModel();
    logs.type = 4;
    logs.subject_id = subject.subjectId;
    logs.title = title;
    logs.num = 2000;
    logs.created_at = System.currentTimeMillis();

    // Only the subject id is passed as the key here, unlike awardStageTest, which also passes the
    // stage.
    return UserDataStore.getInstance().addPointsOnceForId(subject.subjectId, logs);
  }

  // 拉取新内容奖励积分
  public static final int POINTS_PER_LEVEL = 1400;
  public static final int MAX_POINTS = 10000;
  public static int awardNewContentRewards(int level) {
    PointsModel logs = new PointsModel();
    logs.type = 5;
    logs.title = App.getContext().getString(R.string.point_rewards_pull_new_content, level);
    // Points grow linearly with level: level 3 gives 3 * 1400 = 4200 points, and level 0 gives 0.
    logs.num = level * POINTS_PER_LEVEL;
    logs.created_at = System.currentTimeMillis();

    // This is the only award method that returns an int; it returns whatever the store method
    // reports.
    return UserDataStore.getInstance().addPointsWithinTotalLimit(logs);
  }
}
