/*
 * Declares what the quick-file screen's view must offer on top of ValidateRouteView: setting up
 * and filling its views, switching between form and chart tabs and fragments, progress dialogs,
 * snack bars and a range of dialogs, and navigation to charts, flights, settings and the support
 * screen. It holds no state and no code, so each implementing class decides how every call is
 * carried out.
 */
package com.DradeNor.activity.quickfile.root;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.event.EditPlanFinishedAdvancedEditEvent;
import com.DradeNor.activity.quickfile.root.route.validate.ValidateRouteView;
import com.DradeNor.activity.quickfile.vre.dialogs.WarningSavePlanDialog;
import com.DradeNor.database.model.SearchResult;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.webview.WebViewDialogFragment;

import dialogs.FinalFileCheckDialogFragment;

import java.util.ArrayList;

public interface QuickFileView extends ValidateRouteView {

    void initViews();

    void fillViews();

    void selectFormTabButton();

    void selectChartTabButton();

    void showFileFragment(final boolean animate);

    void showChartFragment(final boolean animate);

    void showProgressDialog(final boolean cancelable);

    void showProgressDialogWithCustomText(final String message);

    void hideProgressDialog();

    void hideProgressDialogWithCustomText();

    boolean isProgressDialogVisible();

    void showNoInternetConnection();

    void showPlanFiledDialog();

    void showSnackBar(final String message);

    void hideKeyboard();

    /**
     * Overloaded with the next method: this form takes a non-null file string, and the other takes
     * an int template id.
     */
    void actionOpenCharts(@NonNull final String file);

    void actionOpenCharts(int templateId);

    void actionOpenFlights();

    void actionOpenSettings(boolean editMode);

    void closeQuickFile();

    void commitPlanDraft();

    void actionSaveAsTemplate();

    void actionUseTemplate();

    void showOffBlockTimeInPast();

    void showWebViewToEditDraft(EditPlanFinishedAdvancedEditEvent event);

    void showWebViewToEditTemplate(String filePath);

    void openPageViewDialog(String html, WebViewDialogFragment.OnCloseListener onCloseListener);

    /**
     * Takes the draft, a FinalFileCheckDialogFragment listener and three booleans (save,
     * useTemplate, editMode) as separate positional flags, so callers must keep them in this
     * order.
     */
    void showFileSaveDialog(boolean save, boolean useTemplate, PlanDraft planDraft, FinalFileCheckDialogFragment.Listener listener, boolean editMode);

    void showSearchResultDialog(ArrayList<SearchResult> results);

    void showNotEnoughDataToFile(OnActionClickListener onFullDataListener);

    void showSaveFlightOfflineDialog(boolean editMode);

    void showSaveTemplateOfflineDialog(boolean actionAsSave);

    void showWarningMenuDialog(WarningSavePlanDialog.Action byLeftSideMenu, WarningSavePlanDialog.OnItemClickListener onMenuItemClick);

    void showSupportScreen();
}
