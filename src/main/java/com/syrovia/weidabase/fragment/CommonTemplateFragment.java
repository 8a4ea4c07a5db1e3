/*
 * Shows the recently opened label files as a list, or an empty-state tip when there are none.
 * refreshList rebuilds the path list from OpenedLabels and installs a fresh adapter whose delete
 * action asks for confirmation, removes the entry and calls refreshList again. onCreate captures
 * the context and global manager that the adapter needs, and registers the handler with the
 * opened-labels change registry until onDestroy.
 */
package com.syrovia.weidabase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import res.R;

import templates.TemplateAdapter;

public class CommonTemplateFragment extends DzBaseFragment {
    private LinearLayout emptyView;
    private TextView tipContent;
    private DzListView labelList;

    private Context context;
    private GlobalManager globalManager;
    
    /**
     * Passed to the list on every refresh, so a listener set later takes effect at the next
     * refreshList.
     */
    protected AdapterView.OnItemClickListener itemClickListener;
    private List openedPaths;

    protected Handler handler;

    /**
     * Keeps at most 30 paths: the list is cut to its first 31 entries and the loop starts at index
     * 1, so entry 0 is left out. E.g. 40 opened labels give indices 1 to 30. Null entries are
     * skipped, so fewer may remain.
     */
    private void loadOpenedPaths() {
        openedPaths = new ArrayList<>();
        List l = OpenedLabels.getShownOpenedLabels();
        if (l.size() > 31) {
            l = l.subList(0, 31);
        }
        for (int i = 1; i < l.size(); i++) {
            OpenedLabels.OpenedInfo info = (OpenedLabels.OpenedInfo) l.get(i);
            if (info != null) {
                // 存储文件地址路径
                openedPaths.add(info.filePath);
            }
        }
    }

    private void initViews(View view) {
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        tipContent = (TextView) view.findViewById(R.id.tip_content);
        labelList = (DzListView) view.findViewById(R.id.list_labels);
        refreshList();
    }

    private void refreshList() {
        loadOpenedPaths();
        if (openedPaths == null || openedPaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            labelList.setVisibility(View.GONE);
            tipContent.setText(ResourceStrings.getString(R.string.wd_label_no_found_common_template));
        } else {
            emptyView.setVisibility(View.GONE);
            labelList.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh; its delete dialog is shown through the
            // child fragment manager, so it is tied to this fragment.
            TemplateAdapter adapter = new TemplateAdapter(context, globalManager, openedPaths) {
                @Override
                public void onDeleteClick(final String path) {
                    new MessageDialog(
                            ResourceStrings.getString(R.string.wd_label_delete_common_template_title),
                            ResourceStrings.getString(R.string.wd_label_delete_common_template_message),
                            ResourceStrings.getString(R.string.DzCommon_cancel),
                            ResourceStrings.getString(R.string.DzCommon_delete),
                            new MessageDialog.OnDialogListener() {
                                @Override
                                public void onConfirm() {
                                    // Delete first, then rebuild, so the reloaded list no longer
                                    // contains the removed path.
                                    OpenedLabels.delete(path);
                                    CommonTemplateFragment.this.refreshList();
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    ).show(CommonTemplateFragment.this.getChildFragmentManager(), "MessageDialog");
                }
            };
            labelList.setAdapter(adapter);
            labelList.setOnItemClickListener(itemClickListener);

            // The adapter got the paths in its constructor and gets them again here before the
            // list redraws.
            adapter.setData(openedPaths);
            labelList.refreshList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because refreshList, run from onCreateView, passes both to the adapter.
        context = getActivity();
        globalManager = GlobalManager.sGlobalManager;
        // Paired with the unregister in onDestroy so the registry stops holding this fragment's
        // handler.
        OpenedLabels.piOpenedChange.register(handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_common_template, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenedLabels.piOpenedChange.unregister(handler);
    }
}
