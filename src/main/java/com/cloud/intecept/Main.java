/*
 * Hosts the app's main four-page tab screen for blocking numbers: a list of intercept records, a
 * list of strangers, a page with blacklist and favourites panels, and a settings-and-about page.
 * Each page is built in onCreate and swapped in by switchPage. The activity is the adapter for
 * every CloudExpandListPanel and settings layout, so createListPanel, createPanelView,
 * getChildView and getRowView decide which record store feeds each panel and what its empty view
 * looks like. A group tap stores its index in one of the selected* fields. The static helpers,
 * which take the activity as an argument, later read that index, remove the item and pass the
 * record to FirewallActions with the shared BlockDao. Tab clicks and delayed refreshes go through
 * MainHandler, and touches on the scroll pages are swallowed while the action sheet is open.
 */
package com.cloud.intecept;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.broadcast.CallActions;
import com.cloud.intecept.broadcast.MainListener;
import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.util.FirewallActions;
import com.cloud.intecept.util.IdGenerator;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.NotificationHelper;
import com.cloud.intecept.util.PhoneInfo;
import com.cloud.intecept.util.ThreadPool;
import com.cloud.intecept.util.ViewUtil;
import com.cloud.intecept.widget.ActionSheetLayout;
import com.cloud.intecept.widget.ActionSheetListener;
import com.cloud.intecept.widget.BlackExpandCell;
import com.cloud.intecept.widget.CloudExpandListCell;
import com.cloud.intecept.widget.CloudExpandListPanel;
import com.cloud.intecept.widget.CloudSettingExpandLayout;
import com.cloud.intecept.widget.CloudSettingPage;
import com.cloud.intecept.widget.ExpandPanelAdapter;
import com.cloud.intecept.widget.ExpandRowProvider;
import com.cloud.intecept.widget.RecordExpandCell;
import com.cloud.intecept.widget.SettingAppVersion;
import com.cloud.intecept.widget.SettingDbVersion;
import com.cloud.intecept.widget.SettingDontDisturb;
import com.cloud.intecept.widget.SettingExpandAdapter;
import com.cloud.intecept.widget.SettingFaq;
import com.cloud.intecept.widget.SettingFeedBack;
import com.cloud.intecept.widget.SettingIgnoreContact;
import com.cloud.intecept.widget.SettingNoCaller;
import com.cloud.intecept.widget.SettingShare;
import com.cloud.intecept.widget.SettingShowTip;
import com.cloud.intecept.widget.StrangerExpandCell;
import com.umeng.analytics.MobclickAgent;

public class Main extends Activity implements View.OnClickListener, View.OnTouchListener,
        ActionSheetListener, ExpandPanelAdapter, SettingExpandAdapter, ExpandRowProvider {

    /**
     * Full screen width in pixels, read once in onCreate; a quarter of it is the tab indicator's
     * width and the step between tab positions in switchPage's slide animation.
     */
    private int screenWidth;
    private ImageView titleIcon;
    private TextView titleText;

    private ActionSheetLayout actionSheet;

    /**
     * List for the intercept records page (page 0), backed by RecordHistory; package-visible so
     * the static helpers and the Main* listeners and runnables can reach it.
     */
    CloudExpandListPanel recordPanel;
    /**
     * One BlockDao is created in onCreate and passed to every FirewallActions call, so all block,
     * restore and remove operations from this screen share it.
     */
    BlockDao blockDao;
    /**
     * Set by checkNumber just before the number is validated and cancelled there when the number
     * is refused; otherwise it stays open for the background check.
     */
    AlertDialog loadingDialog;
    /**
     * Created in onCreate and also published through MainListener.handler, so code outside the
     * activity posts to this same handler; onClick and both delayed refresh methods rely on it
     * being non-null.
     */
    MainHandler handler;

    /**
     * Indexed by page number: 0 is the record scroll view, 1 the stranger scroll view, 2
     * settingLayout and 3 aboutPage. tabs uses the same indices, and switchPage reads both with
     * the current and target page.
     */
    private View[] pages;
    private View[] tabs;
    private ImageView tabIndicator;
    private LinearLayout tabRecord;
    private LinearLayout tabStranger;
    private LinearLayout tabSetting;
    private LinearLayout tabAbout;
    private LinearLayout topLayout;
    private RelativeLayout contentLayout;
    private ScrollView strangerScroll;
    private ScrollView recordScroll;
    /**
     * Created eagerly in onCreate, but the code still null-checks it before each refresh.
     */
    CloudExpandListPanel strangerPanel;
    /**
     * blackPanel and recoverPanel only exist after settingLayout asks createListPanel for rows 0
     * and 1, so every use outside that method checks for null first.
     */
    CloudExpandListPanel blackPanel;
    CloudExpandListPanel recoverPanel;
    CloudSettingExpandLayout settingLayout;
    private CloudSettingPage aboutPage;
    private SettingIgnoreContact ignoreContactSetting;
    private SettingDontDisturb dontDisturbSetting;

    /**
     * 当前选中的页面索引
     */
    private int currentPage;

    /**
     * 启动后跳转的页面索引
     */
    private int startPage;

    /**
     * Overlay returned by NotificationHelper.showFirstRunOverlay; onDestroy removes it from the
     * WindowManager only when it is still attached.
     */
    private LinearLayout floatingView;
    /**
     * Observes the call log from onCreate until onDestroy unregisters it.
     */
    private MainContentObserver callLogObserver;

    /**
     * 列表cell整体高度
     */
    private int cellHeight;

    /**
     * 标记触摸事件是否有效
     */
    private boolean touchable;

    /**
     * 是否运行过启动界面
     */
    private boolean fromLunch;

    /**
     * 截拦记录列表的选项索引
     */
    int selectedRecord;
    /**
     * Index of the tapped stranger cell; onActionSelected removes this item once the user picks a
     * category in the action sheet.
     */
    private int selectedStranger;
    int selectedBlack;
    int selectedRecover;

    /**
     * Every selected* index starts at -1, meaning nothing is picked yet. The helpers compare
     * against >= 0 or != -1, so an action before any tap does nothing.
     */
    public Main() {
        this.pages = new View[4];
        this.tabs = new View[4];
        this.currentPage = 0;
        this.startPage = 0;
        // Touches are allowed at start; onChildClick clears touchable when it opens the action
        // sheet, and onCancel sets it back.
        this.touchable = true;
        this.fromLunch = false;
        this.selectedRecord = -1;
        this.selectedStranger = -1;
        this.selectedBlack = -1;
        this.selectedRecover = -1;
    }

    /**
     * Builds the placeholder shown when a panel has no items. Without a header the title,
     * subtitle and both images are gone and take no space. The height is cellHeight
     * so the placeholder fills the visible list area.
     */
    private View createEmptyView(String headerText, String message, String subText, boolean hasHeader) {
        View root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_item, null);
        TextView title = root.findViewById(R.id.empty_title);
        TextView subTitle = root.findViewById(R.id.empty_sub_title);
        TextView bottomMessage = root.findViewById(R.id.empty_message);
        ImageView img1 = root.findViewById(R.id.empty_img_1);
        ImageView img2 = root.findViewById(R.id.empty_img_2);
        if (hasHeader) {
            title.setText(headerText);
            subTitle.setText(subText);
        } else {
            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
        }
        bottomMessage.setText(message);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        return root;
    }

    /**
     * 校验输入的号码，合法时在后台继续处理
     */
    static void checkNumber(Main main, String input) {
        // The progress dialog is shown before the length check and closed when the number is
        // refused. A number is passed to the background task only when its formatted length is
        // 6 to 12 characters.
        main.loadingDialog = ViewUtil.showLoadingDialog(main, "正在验证号码");
        // With the bounds below, a normalized number of 5 characters is refused, one of 6 or 12 is
        // accepted, and one of 13 is refused again.
        String number = PhoneInfo.normalizeNumber(input);
        if (number.length() > 5 && number.length() < 13) {
            // The check runs off the UI thread on the shared executor, and MainCheckRunnable
            // receives the normalized number rather than the raw input.
            ThreadPool.getExecutor().execute(new MainCheckRunnable(main, number));
        } else {
            main.loadingDialog.cancel();
            Toast.makeText(main, "号码非法", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将选中的收藏号码恢复拦截
     */
    static void restoreSelectedFavorite(Main main) {
        // The guard stops the helper from running when no favourite has been tapped since the
        // activity started.
        if (main.selectedRecover >= 0) {
            // The panel returns the record it removed, and its phone number keys the removal from
            // RecordIndex. The panel is redrawn at once, while the other lists follow 250 ms later
            // through refreshDelayed.
            InterceptRecord record = main.recoverPanel.removeItem(main.selectedRecover);
            RecordIndex.remove(record.getPhoneNum());
            FirewallActions.clearRecord(main.blockDao, record);
            main.refreshDelayed();
            main.recoverPanel.refreshViews();
        }
    }

    /**
     * 以私有拦截的方式将号码加入黑名单
     */
    static void addBlackNumber(Main main, String number) {
        // A fresh id comes from IdGenerator on each call, so adding the same number twice creates two
        // records with different ids.
        InterceptRecord record = new InterceptRecord(IdGenerator.generateId(), number, null, "私有拦截", 0, null, null, "私有拦截");
        // The record goes into blackPanel before FirewallActions.privateBlock runs, so it shows in
        // the list at once. The handler is passed along so the block step can post back to this
        // activity.
        main.blackPanel.addItem(record);
        FirewallActions.privateBlock(main, main.blockDao, record, main.handler);
        // strangerPanel is redrawn right away, and every other panel is redrawn by the delayed
        // refresh.
        if (main.strangerPanel != null) {
            main.strangerPanel.refreshViews();
        }
        main.refreshDelayed();
    }

    /**
     * 确认是否将号码加入黑名单
     */
    static void showConfirmDialog(Main main, String number) {
        // A negative button with a null listener simply closes the dialog. The number is passed
        // into MainAddBlackListener, so confirming acts on this number and not on any selection
        // field.
        new AlertDialog.Builder(main).setTitle("加入黑名单")
                .setMessage("是否将号码 " + number + " 加入黑名单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new MainAddBlackListener(main, number)).show();
    }

    /**
     * 删除选中的拦截记录
     */
    static void deleteSelectedRecord(Main main) {
        // selectedRecord is only set by onGroupClick on recordPanel, so the value -1 means no
        // record cell was tapped and nothing is removed.
        if (main.selectedRecord >= 0) {
            InterceptRecord record = main.recordPanel.removeItem(main.selectedRecord);
            // The removed record is handed to FirewallActions.recordStranger, and afterwards the
            // stranger list is redrawn while the other lists are left as they are.
            FirewallActions.recordStranger(main, main.blockDao, record);
            if (main.strangerPanel != null) {
                main.strangerPanel.refreshViews();
            }
        }
    }

    /**
     * 取消对选中黑名单号码的拦截
     */
    static void cancelSelectedBlack(Main main) {
        // The log is written before the guard, so it also records -1 when no blacklist cell was
        // selected.
        Logger.log("删除索引" + main.selectedBlack);
        if (main.selectedBlack >= 0) {
            InterceptRecord record = main.blackPanel.removeItem(main.selectedBlack);
            // The removed record's number is the key dropped from RecentRecords, the store that
            // feeds blackPanel and its height in getPanelHeight.
            RecentRecords.remove(record.getPhoneNum());
            FirewallActions.removeRecord(main, main.blockDao, record);
            main.blackPanel.refreshViews();
            if (main.strangerPanel != null) {
                main.strangerPanel.refreshViews();
            }
            main.refreshDelayed();
        }
    }

    /**
     * Each panel with an empty view gets one here: the blacklist view has a header and images,
     * while the favourites and record views have only a message. strangerPanel falls through to
     * null.
     */
    @Override
    public View createPanelView(CloudExpandListPanel panel) {
        if (panel.equals(blackPanel)) {
            return createEmptyView("点击上方按钮可添加一个号码到黑名单",
                    "您暂未添加黑名单号码，点击上方按钮把讨厌的号码加入黑名单，随后可以在此操作管理黑名单。",
                    "点击标题或拖动展开内容", true);
        }
        if (panel.equals(recoverPanel)) {
            return createEmptyView("", "我们为您拦截的来电号码提供的服务可能是您需要的，不妨收藏起来，下次想联系的时候也就不用四处寻找了！", "", false);
        }
        if (panel.equals(recordPanel)) {
            Logger.log("拦截记录为空");
            View view = createEmptyView("", "暂无拦截记录，看来您平时比较注意保护自己的号码隐私。当然，有了“别烦我”，即使号码不小心泄露，也完全不用担心！", "", false);
            // The record page's empty view swaps its LinearLayout params for plain ViewGroup
            // params, since it sits in a ScrollView page rather than a settings panel; the height
            // stays cellHeight.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            return view;
        }
        return null;
    }

    /**
     * Child counts per settings row, in step with getRowView: rows 0 and 1 build four items each,
     * row 2 builds one, and any other row gets none.
     */
    @Override
    public int getRowCount(int row) {
        switch (row) {
            case 0:
            case 1:
                return 4;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Gives the height for a panel inside settingLayout: row 0 is the blacklist and row 1 the
     * favourites. An empty store gets cellHeight so the empty view fits. Otherwise the height is
     * header height times item count, for example 120 px times 3 records gives 360.
     */
    @Override
    public int getPanelHeight(int row) {
        switch (row) {
            case 0:
                if (RecentRecords.size() == 0) {
                    return cellHeight;
                }
                return (int) (CloudExpandListCell.computeHeaderHeight(this) * RecentRecords.size());
            case 1:
                if (RecordIndex.isEmpty()) {
                    return cellHeight;
                }
                return (int) (CloudExpandListCell.computeHeaderHeight(this) * RecordIndex.size());
            default:
                return 0;
        }
    }

    /**
     * group is the settings row and child its position; the views are built fresh on every call
     * rather than cached.
     */
    @Override
    public View getRowView(int group, int child) {
        switch (group) {
            case 0:
                switch (child) {
                    case 0:
                        return new SettingNoCaller(this);
                    case 1:
                        return new SettingShowTip(this);
                    case 2:
                        // dontDisturbSetting is kept in a field so the ignore-contact item built
                        // next can be bound to it.
                        dontDisturbSetting = new SettingDontDisturb(this);
                        return dontDisturbSetting;
                    default:
                        // The binding assumes child 2 was requested before this child; otherwise
                        // dontDisturbSetting is still null at this point.
                        ignoreContactSetting = new SettingIgnoreContact(this);
                        dontDisturbSetting.bindIgnoreContact(ignoreContactSetting);
                        return ignoreContactSetting;
                }
            case 1:
                switch (child) {
                    case 0:
                        return new SettingFaq(this);
                    case 1:
                        return new SettingAppVersion(this);
                    case 2:
                        return new SettingDbVersion(this);
                    default:
                        return new SettingFeedBack(this);
                }
            case 2:
                return new SettingShare(this);
            default:
                return null;
        }
    }

    /**
     * The click from the action sheet's own item opens the manual add-number dialog.
     */
    @Override
    public void onItemClicked() {
        showAddNumberDialog();
    }

    protected void refreshRecords() {
        if (recordPanel != null) {
            recordPanel.refreshViews();
        }
    }

    /**
     * The same refresh is done in onActivityResult when requestCode 0 returns RESULT_OK.
     */
    protected void refreshAll() {
        refreshRecords();

        //截拦记录列表有变动时，显示与拦截记录相关的所有列表也需要刷新。
        if (blackPanel != null) {
            blackPanel.refreshViews();
        }
        if (strangerPanel != null) {
            strangerPanel.refreshViews();
        }
        if (recoverPanel != null) {
            recoverPanel.refreshViews();
        }
    }

    /**
     * view is a cell to recycle; a new cell of the right kind is built and wired only when it is
     * null. The panel picks the store: recordPanel reads RecordHistory, strangerPanel RecordQueue,
     * blackPanel RecentRecords, and every other panel, the favourites one, reads RecordIndex.
     */
    @Override
    public View getChildView(CloudExpandListPanel panel, View view, int child) {
        if (panel.equals(recordPanel)) {
            if (view == null) {
                view = new RecordExpandCell(this);
                ((RecordExpandCell)view).setListener(recordPanel);
                ((RecordExpandCell)view).addActionButtons();
            }
            InterceptRecord record = RecordHistory.getRecord(child);
            if (record != null) {
                // Any number shorter than 3 characters is shown as the private-number label
                // instead of the digits; the same rule is used for all four panels.
                if (record.getPhoneNum().length() < 3) {
                    ((RecordExpandCell)view).setTitle("私人号码");
                } else {
                    ((RecordExpandCell)view).setTitle(record.getPhoneNum());
                }
                ((RecordExpandCell)view).setValue(record.getCompany());
                // The detail line falls back in order: region if set, else time, else group, else
                // a placeholder while the lookup is pending. A record with only a group set shows
                // its group.
                String desc = null;
                if (record.getRegion() == null) {
                    desc = record.getTime();
                    if (desc == null) {
                        desc = record.getGroup();
                        if (desc == null) {
                            desc = "正在查询……";
                        }
                    }
                } else {
                    desc = record.getRegion();
                }
                ((RecordExpandCell)view).setDetail(desc);
                ((RecordExpandCell)view).setExtra("共拦截 " + record.getCount() + " 次");
                // Contacts are looked up by number on each bind; a match shows its name in
                // parentheses, and the subtitle is cleared otherwise so a recycled cell keeps no
                // old name.
                String name = PhoneInfo.findContactName(this, record.getPhoneNum());
                if (name != null) {
                    ((RecordExpandCell)view).setSubtitle("(" + name + ")");
                } else {
                    ((RecordExpandCell)view).setSubtitle("");
                }
            }
        } else if (panel.equals(strangerPanel)) {
            if (view == null) {
                view = new StrangerExpandCell(this);
                ((StrangerExpandCell)view).setListener(strangerPanel);
                ((StrangerExpandCell)view).initViews();
            }
            InterceptRecord record = RecordQueue.getRecord(child);
            if (record != null) {
                if (record.getPhoneNum().length() < 3) {
                    ((StrangerExpandCell)view).setNumber("私人号码");
                } else {
                    ((StrangerExpandCell)view).setNumber(record.getPhoneNum());
                }
                ((StrangerExpandCell)view).setCompany(record.getCompany());
                // Stranger cells show region, or the group when no region is known; unlike the
                // other lists there is no time or placeholder fallback.
                if (record.getRegion() == null) {
                    ((StrangerExpandCell)view).setDescription(record.getGroup());
                } else {
                    ((StrangerExpandCell)view).setDescription(record.getRegion());
                }

            }

        } else if (panel.equals(blackPanel)) {
            if (view == null) {
                view = new BlackExpandCell(this);
                ((BlackExpandCell)view).setListener(blackPanel);
                ((BlackExpandCell)view).addIconColumns();
            }
            InterceptRecord record = RecentRecords.getRecord(child);
            if (record != null) {
                String phoneNum = record.getPhoneNum();
                if (phoneNum.length() < 3) {
                    ((BlackExpandCell)view).setTitleText("私人号码");
                } else {
                    ((BlackExpandCell)view).setTitleText(phoneNum);
                }
                // The contact name goes into the value text, which is cleared when the number has
                // no contact so a recycled cell does not keep an old name.
                String name = PhoneInfo.findContactName(this, phoneNum);
                if (name != null) {
                    ((BlackExpandCell)view).setValueText("(" + name + ")");
                } else {
                    ((BlackExpandCell)view).setValueText("");
                }
                String desc = null;
                if (record.getRegion() == null) {
                    desc = record.getTime();
                    if (desc == null) {
                        desc = record.getGroup();
                        if (desc == null) {
                            desc = "正在查询……";
                        }
                    }
                } else {
                    desc = record.getRegion();
                }
                ((BlackExpandCell)view).setSubtitleText(desc);
            }

        } else {
            // The favourites cell reuses the blacklist cell type but is wired to recoverPanel and
            // shows only the title and detail line.
            if (view == null) {
                view = new BlackExpandCell(this);
                ((BlackExpandCell)view).setListener(recoverPanel);
                ((BlackExpandCell)view).addIconColumns();
            }
            InterceptRecord record = RecordIndex.getRecord(child);
            if (record != null) {
                String desc = null;
                if (record.getRegion() == null) {
                    desc = record.getTime();
                    if (desc == null) {
                        desc = record.getGroup();
                        if (desc == null) {
                            desc = "正在查询……";
                        }
                    }
                } else {
                    desc = record.getRegion();
                }
                if (record.getPhoneNum().length() < 3) {
                    ((BlackExpandCell)view).setTitleText("私人号码");
                } else {
                    ((BlackExpandCell)view).setTitleText(record.getPhoneNum());
                }
                ((BlackExpandCell)view).setSubtitleText(desc);
            }
        }
        return view;
    }

    /**
     * Called by settingLayout for each titled row; it stores the new panel in a field so the
     * static helpers and refreshes can reach it later. Rows beyond 1 have no panel.
     */
    @Override
    public View createListPanel(int row) {
        switch (row) {
            case 0:
                blackPanel = new CloudExpandListPanel(this);
                blackPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                blackPanel.setAdapter(this);
                // The panel gets the store's record list and is drawn immediately, so it is filled
                // before it is first shown.
                blackPanel.setItems(RecentRecords.getRecords());
                blackPanel.refreshViews();
                return blackPanel;
            case 1:
                recoverPanel = new CloudExpandListPanel(this);
                recoverPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                recoverPanel.setAdapter(this);
                recoverPanel.setItems(RecordIndex.getRecords());
                recoverPanel.refreshViews();
                return recoverPanel;
            default:
                return null;
        }
    }

    /**
     * Saves the tapped group index for the matching panel. The record and stranger pages scroll
     * the expanded cell into view. The blacklist and favourites, which live inside settingLayout
     * rather than a ScrollView, instead post a refresh after 50 ms.
     */
    @Override
    public void onGroupClick(CloudExpandListPanel panel, int child) {
        if (panel.equals(recordPanel)) {
            selectedRecord = child;
            scrollToItem(child, recordPanel);
        } else if (panel.equals(strangerPanel)) {
            selectedStranger = child;
            scrollToItem(child, strangerPanel);
        } else if (panel.equals(blackPanel)) {
            Logger.log("cell索引：" + child);
            selectedBlack = child;
            showRefreshSoon();
        } else {
            selectedRecover = child;
            showRefreshSoon();
        }
    }

    /**
     * action -1 means the sheet closed without a choice. Indices 0 to 2 pick a category label, and
     * anything else falls back to the same label as 2.
     */
    @Override
    public void onActionSelected(int action) {
        if (action != -1 && selectedStranger != -1) {
            // The stranger leaves strangerPanel before it is passed to
            // FirewallActions.handleIncoming.
            InterceptRecord record = strangerPanel.removeItem(selectedStranger);
            String desc = null;
            switch (action) {
                case 0:
                    desc = "推销";
                    break;
                case 1:
                    desc = "诈骗";
                    break;
                case 2:
                    desc = "骚扰";
                    break;
                default:
                    break;
            }
            if (desc == null) {
                desc = "骚扰";
            }
            // A known region replaces the category label, so the text stored with setTime is the
            // region whenever one exists.
            if (record.getRegion() != null) {
                desc = record.getRegion();
            }
            record.setTime(desc);
            FirewallActions.handleIncoming(this, blockDao, record);
            if (blackPanel != null) {
                blackPanel.refreshViews();
            }
        }
    }

    /**
     * Touches are enabled again once the action sheet is cancelled, reversing the block set in
     * onChildClick.
     */
    @Override
    public void onCancel() {
        touchable = true;
    }

    /**
     * Shorter delay than refreshDelayed: 50 ms instead of 250 ms.
     */
    private void showRefreshSoon() {
        handler.postDelayed(new MainRefreshRunnable(this), 50);
    }

    /**
     * Requires the panel's parent to be a ScrollView, which holds only for recordPanel and
     * strangerPanel. When the expanded cell starts above the visible top, item 0 scrolls to the
     * very top, and any other item scrolls up by the gap plus 6 px. For example, an offset of 400
     * with scrollY 700 gives offset -300 and a scrollBy of -306.
     */
    static void scrollToItem(int position, CloudExpandListPanel panel) {
        int currentPosition = ((ScrollView)panel.getParent()).getScrollY();
        int offset = 0;

        if (panel.getExpandedOffset() < currentPosition) {
            if (position == 0) {
                ((ScrollView)panel.getParent()).scrollTo(0, 0);
            } else {
                offset = panel.getExpandedOffset() - currentPosition;
                ((ScrollView)panel.getParent()).scrollBy(0, offset - 6);
            }

        } else {

            // The expanded cell ends below the visible bottom, so scroll down by the overflow. For
            // example, a bottom of 1300 with scrollY 200 and height 900 scrolls by 200. For the
            // last item, fullScroll(View.FOCUS_DOWN) goes to the very end.
            if ((panel.getExpandedBottom() - currentPosition) > (((ScrollView)panel.getParent()).getMeasuredHeight())) {
                if (panel.isLastItem(position)) {
                    ((ScrollView)panel.getParent()).fullScroll(View.FOCUS_DOWN);
                } else {
                    offset = (panel.getExpandedBottom() - currentPosition) - ((ScrollView)panel.getParent()).getMeasuredHeight();
                    ((ScrollView)panel.getParent()).scrollBy(0, offset);
                }
            }
        }
    }

    /**
     * group is the expanded item and child is the button pressed inside it.
     */
    @Override
    public void onChildClick(final CloudExpandListPanel panel, int group, int child) {
        if (panel.equals(recordPanel)) {
            switch (child) {
                case 0:
                    Intent intent = new Intent(this, CloudDetailActivity.class);
                    // The detail screen gets the record at selectedRecord, serialized into the
                    // Bundle under the key phoneInfo.
                    InterceptRecord record = RecordHistory.getRecord(selectedRecord);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("phoneInfo", record);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The message is built from the record at group; the delete itself runs
                    // through MainDeleteRecordListener, and deleteSelectedRecord acts on
                    // selectedRecord.
                    InterceptRecord item = RecordHistory.getRecord(group);
                    String number = item.getPhoneNum();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout layout = new LinearLayout(this);
                    layout.setLayoutParams(params);
                    layout.setPadding(15, 8, 15, 8);
                    TextView message = new TextView(this);
                    message.setLayoutParams(params);
                    message.setTextSize(18);
                    message.setText("是否确定删除号码 " + number + " 的拦截记录？");
                    layout.addView(message);
                    builder.setTitle("删除记录")
                            .setView(layout)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new MainDeleteRecordListener(this))
                            .show();
                    break;
            }
        } else if (panel.equals(strangerPanel)) {
            switch (child) {
                case 0:
                    InterceptRecord interceptRecord = RecordQueue.getRecord(group);
                    if (interceptRecord != null) {
                        PhoneInfo.openInsertContact(this, interceptRecord.getPhoneNum());
                    }
                    break;
                case 1:
                    // touchable is cleared before the sheet shows, so onTouch swallows scroll
                    // touches until onCancel restores it.
                    touchable = false;
                    actionSheet.show();
                    break;
            }

        } else if (panel.equals(blackPanel)) {
            // For the blacklist the number shown comes from RecentRecords' key at group;
            // MainConfirmListener gets only the activity, so the action rests on the saved
            // selection.
            String number = RecentRecords.getKey(group);
            new AlertDialog.Builder(this).setTitle("取消拦截")
                    .setMessage("是否取消对号码 " + number + " 的拦截？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new MainConfirmListener(this)).
                    show();

        } else {
            String number = RecordIndex.getRecord(group).getPhoneNum();
            new AlertDialog.Builder(this).setTitle("恢复拦截").setMessage("是否恢复对号码 " + number + " 的拦截？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new MainRestoreFavoriteListener(this)).show();
        }
    }

    /**
     * Does nothing but ensure visibility when page is already current. Otherwise it animates if
     * asked, swaps visibility, sets the title, slides the indicator and moves the tab highlight.
     * The old page index is used throughout and only replaced at the end.
     */
    protected void switchPage(int page, boolean animated) {
        if (currentPage != page) {
            if (animated) {
                // A higher index slides the pages to the left, a lower one to the right, matching
                // the tab order from left to right.
                if (currentPage < page) {
                    //向左移
                    Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
                    Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
                    pages[currentPage].startAnimation(outAnimation);
                    pages[page].startAnimation(inAnimation);
                } else {
                    //向右移
                    Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
                    Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
                    pages[currentPage].startAnimation(outAnimation);
                    pages[page].startAnimation(inAnimation);
                }
            }

            // bringToFront puts the new page above its siblings in contentLayout.
            pages[currentPage].setVisibility(View.GONE);
            pages[page].setVisibility(View.VISIBLE);
            pages[page].bringToFront();
            switch (page) {
                case 0:
                    titleIcon.setImageResource(R.drawable.top_tel);
                    titleText.setText(R.string.al_record_main);
                    break;
                case 1:
                    titleIcon.setImageResource(R.drawable.top_stranger);
                    titleText.setText(R.string.al_stranger_main);
                    break;
                case 2:
                    // settingLayout is rearranged each time its page is entered.
                    if (settingLayout != null) {
                        settingLayout.moveFirstBottomItemToContent();
                        settingLayout.moveLastContentToBottom();
                    }
                    titleIcon.setImageResource(R.drawable.top_faq);
                    titleText.setText(R.string.al_faq_main);
                    break;
                case 3:
                    titleIcon.setImageResource(R.drawable.top_setting);
                    titleText.setText(R.string.al_setting_main);
                    break;
                default:
                    break;
            }

            // Offsets are whole-number quarters of the screen width. For example, with width 1080
            // going from page 0 to page 2, the indicator moves from 0 to 540 px, and setFillAfter
            // keeps it there after the 300 ms animation.
            TranslateAnimation indicatorAnimation = new TranslateAnimation(
                    currentPage * screenWidth / 4, page * screenWidth / 4, 0.0F, 0.0F);
            indicatorAnimation.setDuration(300);
            indicatorAnimation.setFillAfter(true);
            tabIndicator.startAnimation(indicatorAnimation);
            tabs[currentPage].setBackgroundColor(Color.TRANSPARENT);
            tabs[page].setBackgroundResource(R.drawable.tab_active);
            // Updated last because the animations and the tab reset above still need the old
            // index.
            currentPage = page;
        } else {
            pages[page].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only requestCode 0 is handled, and only a RESULT_OK answer redraws all lists; other codes
     * and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    refreshAll();
                }
                break;
        }
    }

    /**
     * Clicks are not handled here: the clicked view's id becomes the message code sent to
     * MainHandler, which decides what to do with it.
     */
    @Override
    public void onClick(View view) {
        handler.obtainMessage(view.getId()).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hooks this activity into the analytics library's error reporting; onPause and onResume
        // report the lifecycle to the same library.
        MobclickAgent.onError(this);

        CallActions.resetInterceptCount();
        // The handler must exist before anything can post to it, so it is created before the
        // observer, panels and background init are set up.
        handler = new MainHandler(this);
        MainListener.handler = handler;
        screenWidth = ViewUtil.getScreenWidth(this);
        float density = ViewUtil.getScreenDensity(this);
        floatingView = NotificationHelper.showFirstRunOverlay(this);
        blockDao = new BlockDao(this);
        callLogObserver = new MainContentObserver(this);
        // notifyForDescendants is true, so changes to any row under the call log URI also reach
        // the observer.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                callLogObserver);

        actionSheet = new ActionSheetLayout(this);
        actionSheet.setTitle("点击相应分类按钮将该号码添加到黑名单");
        actionSheet.setListener(this);
        actionSheet.setItems(new String[]{"推      销", "诈      骗", "骚      扰"}, new int[]{
                R.drawable.ic_tuixiao_a, R.drawable.ic_zhapian_a, R.drawable.ic_saorao_a});

        RelativeLayout root = (RelativeLayout)LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.main_tab, null);
        // The tab layout becomes the sheet's content, and setContentView later installs the sheet
        // itself, so the sheet can slide over the whole screen.
        actionSheet.addContentView(root);

        // Each tab is 73 dp tall with equal weight; at density 3 that is 219 px.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(density * 73.0F), 1.0F);
        titleIcon = root.findViewById(R.id.title_icon);
        titleText = root.findViewById(R.id.title_text);
        topLayout = root.findViewById(R.id.top);
        tabIndicator = root.findViewById(R.id.tab_indicator);
        tabRecord = root.findViewById(R.id.tab_call);
        tabStranger = root.findViewById(R.id.tab_stranger);
        tabSetting = root.findViewById(R.id.tab_setting);
        tabAbout = root.findViewById(R.id.tab_about);
        contentLayout = root.findViewById(R.id.content);

        tabRecord.setLayoutParams(tabParams);
        tabStranger.setLayoutParams(tabParams);
        tabSetting.setLayoutParams(tabParams);
        tabAbout.setLayoutParams(tabParams);

        tabs[0] = tabRecord;
        tabs[1] = tabStranger;
        tabs[2] = tabSetting;
        tabs[3] = tabAbout;

        ViewUtil.setBackgroundImage(this, topLayout, R.drawable.background_top);
        ViewUtil.setBackgroundImage(this, contentLayout, R.drawable.background);

        // The indicator is one tab wide.
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(screenWidth / 4,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tabIndicator.setLayoutParams(indicatorParams);

        tabRecord.setOnClickListener(this);
        tabStranger.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        tabAbout.setOnClickListener(this);

        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        strangerScroll = new ScrollView(this);
        strangerScroll.setFadingEdgeLength(0);
        strangerScroll.setLayoutParams(viewParams);
        strangerScroll.setFillViewport(true);
        // Both scroll pages route touches through onTouch, which is what lets touchable freeze
        // them while the action sheet is up.
        strangerScroll.setOnTouchListener(this);
        strangerPanel = new CloudExpandListPanel(this);
        strangerPanel.setLayoutParams(viewParams);

        strangerScroll.addView(strangerPanel);
        strangerPanel.setAdapter(this);
        strangerPanel.setItems(RecordQueue.getRecords());
        strangerPanel.refreshViews();
        pages[1] = strangerScroll;

        settingLayout = new CloudSettingExpandLayout(this);
        settingLayout.setAdapter(this);
        settingLayout.setTitles(new String[]{"黑名单", "收藏"});
        pages[2] = settingLayout;
        // Leaves the space under one 40 dp bar per settings title, one more 40 dp bar and a 72 dp
        // strip. For example, a height of 1920 at density 3 with a title count of 2 gives 1920 -
        // 240 - 120 - 216 = 1344. It is computed before recordPanel is drawn, so that panel's
        // empty view gets this height.
        cellHeight = (int)(ViewUtil.getScreenHeight(this) - settingLayout.getTitleCount() * density * 40.0F - 40.0F * density - density * 72.0F);

        recordScroll = new ScrollView(this);
        recordScroll.setFadingEdgeLength(0);
        recordScroll.setLayoutParams(viewParams);
        recordScroll.setFillViewport(true);
        recordScroll.setOnTouchListener(this);
        recordPanel = new CloudExpandListPanel(this);
        recordPanel.setLayoutParams(viewParams);
        recordScroll.addView(recordPanel);
        recordPanel.setAdapter(this);
        recordPanel.setItems(RecordHistory.getRecords());
        recordPanel.refreshViews();
        pages[0] = recordScroll;

        aboutPage = new CloudSettingPage(this);
        aboutPage.setTitles(new String[]{"设置", "关于", ""});
        aboutPage.setAdapter(this);
        aboutPage.buildPanels();
        pages[3] = aboutPage;

        // Pages are added from 3 down to 0 and all hidden; switchPage then shows the start page
        // and brings it to the front.
        for (int i = 3; i >= 0; i--) {
            contentLayout.addView(pages[i]);
            pages[i].setVisibility(View.GONE);
        }

        setContentView(actionSheet);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key reads as 0 and false, the Bundle defaults, and any pageIndex outside 0
            // to 3 is reset to 0.
            startPage = extras.getInt("pageIndex");
            fromLunch = extras.getBoolean("lunch");
            if (startPage < 0 || startPage > 3) {
                startPage = 0;
            }
        }
        // The background MainInitRunnable starts only when the launch flag was not passed as true.
        if (!fromLunch) {
            ThreadPool.getExecutor().execute(new MainInitRunnable(this));
        }
        // With the default start page 0, which equals currentPage, this only makes page 0 visible,
        // with no title or tab change.
        switchPage(startPage, false);
    }

    @Override
    protected void onDestroy() {
        // The overlay is removed only if it is still attached to a parent, and the field is
        // cleared afterwards.
        if ((floatingView != null) && (floatingView.getParent() != null)) {
            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        if (callLogObserver != null) {
            getContentResolver().unregisterContentObserver(callLogObserver);
        }
        if (actionSheet != null) {
            // The sheet's background is recycled and its listener cleared so it no longer calls
            // back into this activity.
            actionSheet.recycleSheetBackground();
            actionSheet.setListener(null);
            actionSheet = null;
        }
        ViewUtil.recycleBackground(topLayout);
        ViewUtil.recycleBackground(contentLayout);

        super.onDestroy();
        // The whole process is ended right after the activity is destroyed.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the action sheet is showing, any key closes it and is consumed; otherwise the key
        // goes to the default handling.
        if (actionSheet != null && actionSheet.isShown()) {
            actionSheet.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All four lists are redrawn on every resume so they show changes made while the screen
        // was hidden; the two settings panels may not exist yet, hence the null checks.
        if (recordPanel != null) {
            recordPanel.refreshViews();
        }
        if (strangerPanel != null) {
            strangerPanel.refreshViews();
        }
        if (blackPanel != null) {
            blackPanel.refreshViews();
        }
        if (recoverPanel != null) {
            recoverPanel.refreshViews();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the event, so while touchable is false the scroll views receive
        // no touches.
        return !touchable;
    }

    final void refreshDelayed() {
        // Posts a full refresh through MainRefreshRunnable after 250 ms; the static helpers use it
        // after changing the record stores.
        handler.postDelayed(new MainRefreshRunnable(this), 250L);
    }

    /**
     * MainInputListener receives the EditText itself, so it can read whatever text is entered when
     * the user confirms.
     */
    protected void showAddNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(
                R.layout.dialog_single_edit, null);
        EditText editText = layout.findViewById(R.id.dialog_edit);
        editText.setHint("座机号码请添加区号");
        builder.setView(layout).setTitle("手动添加")
                .setPositiveButton("确定", new MainInputListener(this, editText))
                .setNegativeButton("取消", null).show();
    }
}
