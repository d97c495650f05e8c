/*
 * Shows a multi-select list of contacts matching a query, inside a dialog attached to the caller's
 * window, and hands the selection to the insert button. showContacts fills a root group and
 * further groups from the contacts dictionary. It then flattens them into displayItems with header
 * rows and preselects the first contact row. The adapter, the item click listener and the insert
 * listener read the package-visible fields directly.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.ContactsDictionary;
import com.sohu.inputmethod.ui.ContactItemView;

import java.util.Vector;

public class ContactPickerDialog {
  
  int result;
  AlertDialog dialog;
  private LayoutInflater inflater;
  private Context context;
  private ContactGroup rootGroup;
  private Vector groups;
  /**
   * Rows in display order: optional headers (type 0), each followed by its group's items bucket by
   * bucket; list positions index this vector.
   */
  Vector displayItems;
  ListView listView;
  private ContactListAdapter adapter;
  /**
   * Display positions the user has checked, kept in step with the list view by the item click
   * listener.
   */
  SparseBooleanArray checkedPositions;
  private TextView  titleView;
  private ImageView iconView;
  private String query;
  SogouIME ime;
  boolean  singleLine;

  public ContactPickerDialog(Context context_, IBinder token, SogouIME ime_) {
    long t = System.currentTimeMillis();
    ime = ime_;
    context = context_;
    rootGroup = new ContactGroup();
    groups = new Vector();
    displayItems = new Vector();
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    
    View view = inflater.inflate(R.layout.contact_list, null);
    titleView = (TextView)view.findViewById(android.R.id.title);
    iconView  = (ImageView)view.findViewById(android.R.id.icon);
    
    checkedPositions = new SparseBooleanArray();

    listView = (ListView)view.findViewById(android.R.id.list);
    adapter = new ContactListAdapter(this);
    listView.setAdapter(adapter);
    listView.setCacheColorHint(0);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    Drawable dividerDrawable = context.getResources().getDrawable(
        R.drawable.divider_horizontal_dark_opaque);
    listView.setDivider(dividerDrawable);

    listView.setOnItemClickListener(new ContactItemClickListener(this));

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    dialog = builder.create();
    
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // Attaches the dialog to the window behind the given token as an attached dialog, centered on
    // it.
    lp.token = token;
    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    lp.gravity = Gravity.CENTER;

    // This flag keeps the dialog from taking input method focus.
    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    dialog.setView(view);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.back), new CancelClickListener(this));
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.insert), new InsertClickListener(this));
    log("construcor cost" + (System.currentTimeMillis() - t));
  }
  
  /**
   * Appends a group's buckets in type order 1 to 5, so rows within a group are ordered by type
   * rather than by when they were added.
   */
  private void addGroupItems(ContactGroup group) {
    Vector typeOneItems = group.getTypeOneItems();
    Vector typeTwoItems = group.getTypeTwoItems();
    Vector typeThreeItems = group.getTypeThreeItems();
    Vector typeFourItems = group.getTypeFourItems();
    Vector typeFiveItems = group.getTypeFiveItems();
    
    displayItems.addAll(typeOneItems);
    displayItems.addAll(typeTwoItems);
    displayItems.addAll(typeThreeItems);
    displayItems.addAll(typeFourItems);
    displayItems.addAll(typeFiveItems);
  }

  /**
   * SparseBooleanArray keeps its keys in ascending order, so the result follows list order; checks
   * made at 3 and then 1 yield [1, 3].
   */
  int[] checkedIndices(SparseBooleanArray checkedPositions) {
    int[] result = new int[checkedPositions.size()];
    for (int i = 0; i < checkedPositions.size(); i++) { 
      result[i] = checkedPositions.keyAt(i);
    }
    return result;
  }

   static void log(String s) {
  }
  
  /**
   * Returns a single space whether or not singleLine is set.
   */
  final CharSequence separator() {
    if (singleLine) {
    }
    return " ";
  }
  
  private void buildList() {
    long t = System.currentTimeMillis();
    displayItems.clear();
    
    // A root group header appears only when other groups exist and the root has items; root-only
    // results list their contacts with no header.
    if (!groups.isEmpty() && rootGroup.size() > 0) {
      ContactItem rootGroupItem = new ContactItem();
      rootGroupItem.type = 0;
      rootGroupItem.label = rootGroup.getName();
      rootGroupItem.group = rootGroup;
      displayItems.add(rootGroupItem);
    }
    
    addGroupItems(rootGroup);
    for (int i = 0; i < groups.size(); i++) {
      ContactGroup group = (ContactGroup)groups.get(i);
      // Empty groups get no header row.
      if (group.size() <= 0) {
        continue;
      }
      ContactItem categoryItem = new ContactItem();
      categoryItem.type = 0;
      categoryItem.label = group.getName();
      categoryItem.group = group;
      displayItems.add(categoryItem);
      addGroupItems(group);
    }

    // Type 0 rows become category text views; all other rows become checkable contact views
    // showing label and data. The adapter returns these views as they are.
    for (int i = 0; i < displayItems.size(); i++) {
      ContactItem item = (ContactItem)displayItems.get(i);
      if (item.type == 0) {
        item.view = (TextView)inflater.inflate(R.layout.contact_category, null);
        TextView category = (TextView)item.view;
        category.setText(item.label);
      } else {
        item.view = (ContactItemView)inflater.inflate(R.layout.contact_list_item,null);
        ContactItemView contactView = (ContactItemView)item.view;
        contactView.setLabel(item.label);
        contactView.setData(item.data);
      }
    }
    
    log("configList cost " + (System.currentTimeMillis() - t));
  }

  public int getResult() {
    return result;
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    dialog.setOnDismissListener(listener); 
  }

  /**
   * Resets the result, reloads contacts for the query, rebuilds the rows and shows the dialog; it
   * returns true on every path.
   */
  public boolean showContacts(String query_) {
    result = 0;
    query = query_;
    rootGroup.clear();
    groups.clear();

    long start = System.currentTimeMillis();
    ContactsDictionary.retrieveAllContacts(context, query, rootGroup, groups);
    log("retrieve contact cost " + (System.currentTimeMillis() - start));
    buildList();

    titleView.setText(query_);
    log("mMaincontact photo=" + (rootGroup.getIcon() == null));
    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.logo));
    
    adapter.notifyDataSetChanged();
    // Choices are cleared after the data change, so no earlier selection carries over to the new
    // rows.
    checkedPositions.clear();
    listView.clearChoices();
    // Preselects position 0 if it is a contact view; otherwise it preselects position 1, if that
    // exists, which skips a leading header.
    if (displayItems.size() > 0) {
      if (((ContactItem)displayItems.get(0)).view instanceof ContactItemView) {
        listView.setItemChecked(0, true);
        checkedPositions.put(0, true);
      } else if (displayItems.size() > 1) {
        listView.setItemChecked(1, true);
        checkedPositions.put(1, true);
      }
    }

    int flags = ime.getCurrentInputEditorInfo().inputType & 
      InputType.TYPE_MASK_FLAGS;
    // singleLine is true when the editor's input type lacks the multi-line flag.
    singleLine = (flags & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
    
    dialog.show();
    
    return true;
  }
  
  public void dismiss() {
    dialog.dismiss();
  }
  
}
