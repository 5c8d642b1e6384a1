/*
 * Builds the import page's list of files and imports the one the user taps. onViewCreated loads
 * the user's subjects and scans the granted folders through FolderScanListener; the first
 * onScanFinished then asks for storage permission through PermissionCallback, to which
 * MediaScanListener reports. Folder buttons and "check more" start requests whose answers come
 * back to onActivityResult, which either rescans or imports the path it gets. importFile opens a
 * content URI or a plain path and passes the stream to the study repository; on success it makes
 * the subject current and finishes the activity.
 */
package com.melrivik.android.newpackge.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.hjq.permissions.XXPermissions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melrivik.android.R;
import com.melrivik.android.fragment.BaseFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.newpackge.activity.CheckMoreActivity;
import com.melrivik.android.newpackge.adapter.FileListAdapter;
import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.newpackge.scan.FileScanner;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The import page: lists the subject files on the device (an exported subject is a zip) and imports the one tapped.
 * It looks first in the folders the user has let it read (FileScanner's trees), then, with storage access, in the
 * media store. The folder buttons ask access to one more folder (FolderRequestsImpl, answered in onActivityResult),
 * "check more" opens CheckMoreActivity's deep scan, whose file comes back here. The linked subject is imported over
 * the user's copy when the user has it already.
 */
public class ImportSubjectFragment extends BaseFragment {
    /**
     * Request code for CheckMoreActivity. It is kept apart from the folder codes 1 to 4 so that
     * onActivityResult can tell the two kinds apart.
     */
    public static final int REQUEST_CHECK_MORE = 5;
    /**
     * Argument key for the id of the subject this import is linked to; hasLinkedSubject reads it.
     */
    private static final String ARG_SUBJECT_ID = "subject_id";

    FileListAdapter fileAdapter;
    View permissionTipView;
    private TextView scanStatusView;
    private final List<SubjectModel> subjects = new ArrayList<>();
    /**
     * Set by the first onScanFinished, so storage is requested once per fragment instance even
     * though later scans also end there.
     */
    private boolean storageAsked;

    public static ImportSubjectFragment newInstance(String subjectId) {
        ImportSubjectFragment fragment = new ImportSubjectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUBJECT_ID, subjectId);
        fragment.setArguments(args);
        return fragment;
    }

    /** A file a scan has found; one that is not a subject file, or is listed already, is left out. */
    static void addFoundFile(ImportSubjectFragment owner, String name, ScannedFile scannedFile, boolean accepted) {
        // Rejected and null results are skipped. The path check runs over every listed row, so a
        // file reported by two scans appears only once.
        if (!accepted || scannedFile == null) {
            return;
        }
        for (ScannedFile listed : owner.fileAdapter.getData()) {
            if (listed.getPath().equals(scannedFile.getPath())) {
                return;
            }
        }
        owner.fileAdapter.addData(scannedFile);
    }

    /** The user's subjects, to tell whether the linked subject is there already. */
    static void setSubjects(ImportSubjectFragment owner, List<SubjectModel> subjects) {
        // Replaces the whole list rather than adding to it.
        owner.subjects.clear();
        owner.subjects.addAll(subjects);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        permissionTipView = view.findViewById(R.id.permission_tip);
        permissionTipView.setOnClickListener(this::onPermissionTipClick);
        scanStatusView = view.findViewById(R.id.scan_status);
        RecyclerView recyclerView = view.findViewById(R.id.file_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        fileAdapter = new FileListAdapter(R.layout.item_file_list, new ArrayList<>(), false);
        fileAdapter.setOnItemClickListener((adapter, v, position) -> importFile(fileAdapter.getData().get(position).getPath()));
        recyclerView.setAdapter(fileAdapter);

        // One FolderRequestsImpl serves all four buttons. Each button goes through onFolderClick,
        // so the tap is tracked before the request runs.
        FolderRequests actions = new FolderRequestsImpl(this);
        view.findViewById(R.id.folder_1).setOnClickListener(v -> onFolderClick(v, actions::requestFolder1));
        view.findViewById(R.id.folder_2).setOnClickListener(v -> onFolderClick(v, actions::requestFolder2));
        view.findViewById(R.id.folder_3).setOnClickListener(v -> onFolderClick(v, actions::requestFolder3));
        view.findViewById(R.id.folder_4).setOnClickListener(v -> onFolderClick(v, actions::requestFolder4));
        view.findViewById(R.id.check_more).setOnClickListener(this::onCheckMoreClick);

        // Subjects load alongside the scan. Until they are set, the list is empty and
        // hasLinkedSubject answers false.
        ManagerRegistry.getStudyRepository().loadSubjects(false, new SubjectListCallback(this));
        // prepareScan uses permissionTipView and scanStatusView, so it has to run after both are
        // found.
        prepareScan();
        FileScanner.getInstance().scanFoldersAsync(requireActivity(), new FolderScanListener(this));
    }

    private void onFolderClick(View v, Runnable action) {
        Tracker.onClick(v);
        action.run();
    }

    private void onCheckMoreClick(View v) {
        Tracker.onClick(v);
        // Started from the activity with REQUEST_CHECK_MORE. The chosen path is handled in
        // onActivityResult below.
        requireActivity().startActivityForResult(new Intent(requireActivity(), CheckMoreActivity.class), REQUEST_CHECK_MORE);
    }

    private void onPermissionTipClick(View v) {
        Tracker.onClick(v);
        requestStorage();
    }

    private void requestStorage() {
        XXPermissions.with(this).permission(Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionCallback(this));
    }

    void prepareScan() {
        // Hides the permission tip and shows the scanning status while a scan runs.
        permissionTipView.setVisibility(View.GONE);
        scanStatusView.setVisibility(View.VISIBLE);
        scanStatusView.setText(R.string.import_scanning);
    }

    void refreshExamList() {
        fileAdapter.notifyDataSetChanged();
    }

    /** A scan is over: after the first (the granted folders) storage access is asked for, to scan the media store. */
    void onScanFinished() {
        // The no-file text is shown only when the list is empty, for example after a folder scan
        // that found nothing.
        scanStatusView.setText(R.string.import_no_file);
        scanStatusView.setVisibility(fileAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        // Only the first finished scan asks for storage; later scans end with just this status
        // update.
        if (!storageAsked) {
            storageAsked = true;
            requestStorage();
        }
    }

    /** The results of the activity's requests: folder access (request codes 1 to 4) and CheckMoreActivity's file. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 carries a chosen path, while any other code with RESULT_OK is a folder grant,
        // which resets the status and scans the new folder. A cancelled request of either kind
        // does nothing.
        if (requestCode == REQUEST_CHECK_MORE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                importFile(data.getStringExtra(CheckMoreActivity.EXTRA_PATH));
            }
        } else if (resultCode == Activity.RESULT_OK) {
            prepareScan();
            FileScanner.getInstance().onFolderResult(requireActivity(), resultCode, data, new FolderScanListener(this));
        }
    }

    private void importFile(String path) {
        InputStream input;
        try {
            Uri uri = Uri.parse(path);
            // A content scheme means a document URI, opened through the ContentResolver; anything
            // else is read as a filesystem path. For example, "/storage/x.zip" parses with no
            // scheme and goes to FileInputStream.
            input = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    ? requireActivity().getContentResolver().openInputStream(uri) : new FileInputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToastRes(R.string.import_subject_failed);
            return;
        }
        // Not cancellable, so the user stays on this page until onImported dismisses it.
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false).show();
        // The callback receives either the imported subject or an exception, and onImported
        // handles both.
        ManagerRegistry.getStudyRepository().importSubject(input, hasLinkedSubject(), (subject, e) -> onImported(hud, subject, e));
    }

    private boolean hasLinkedSubject() {
        // A null argument matches none of the subjects, so the import is then treated as a new
        // subject.
        String subjectId = requireArguments().getString(ARG_SUBJECT_ID);
        for (SubjectModel subject : subjects) {
            if (subject.subjectId.equals(subjectId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null subject means failure whatever e holds; e is only printed.
     */
    private void onImported(KProgressHUD hud, SubjectModel subject, Exception e) {
        hud.dismiss();
        // getActivity is used rather than requireActivity because the callback can arrive after
        // the fragment is detached. In that case only setting the result and finishing are
        // skipped.
        Activity activity = getActivity();
        if (subject == null) {
            if (e != null) {
                e.printStackTrace();
            }
            ToastUtils.showToastRes(R.string.import_subject_failed);
            return;
        }
        // On success the imported subject becomes the current one, and a widget pin is offered
        // before the toast.
        UserManager.getInstance().setCurrentSubject(subject);
        WidgetPinHelper.requestPinWidget(false);
        ToastUtils.showToastRes(R.string.import_subject_success);
        if (activity != null) {
            // RESULT_OK tells whoever started this activity that a subject was imported.
            activity.setResult(Activity.RESULT_OK);
            CommonUtils.finishSafely(activity);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_session;
    }
}
