/*
 * Sorts contact items into five buckets keyed by each item's type, 1 through 5, and keeps a
 * display name and icon for the group. Every add method appends the item to its bucket and points
 * the item's group back at this group. The insert listener uses that back-reference to tell when
 * consecutive selections cross groups.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.Vector;

public class ContactGroup {
  private String name;
  private int type;
  private Vector typeOneItems;
  private Vector typeTwoItems;
  private Vector typeThreeItems;
  private Vector typeFourItems;
  private Vector typeFiveItems;
  private Drawable icon;
  
  public ContactGroup() {
    this(0);
  }
  public ContactGroup(int type_) {
    type        = type_;
    typeOneItems  = new Vector();
    typeTwoItems  = new Vector();
    typeThreeItems  = new Vector();
    typeFourItems = new Vector();
    typeFiveItems = new Vector();
  }
  
  public String getName() {
    return name;
  }
  
  public void setType(int type_) {
    type = type_;
  }

  public void setIcon(Drawable icon_) {
    icon = icon_;
  }
  
  public void setName(String name_) {
    name = name_;
  }
  
  /**
   * Items with a type outside 1 to 5, such as 0, are ignored and keep whatever group they had
   * before.
   */
  public void addItem(ContactItem item) {
    switch (item.type) {
      case 1:
        addTypeOneItem(item); break;
      case 2:
        addTypeTwoItem(item); break;
      case 3:
        addTypeThreeItem(item); break;
      case 4:
        addTypeFourItem(item); break;
      case 5:
        addTypeFiveItem(item); break;
    }
  }
  
  public Drawable getIcon() {
    return icon;
  }
  
  /**
   * Returns the live bucket, not a copy, so later adds show up in it; any type outside 1 to 5
   * returns null.
   */
  public Vector getItems(int type) {
    Vector items = null;
    switch (type) {
      case 1:
        items = typeOneItems;
        break;
      case 2:
        items = typeTwoItems;
        break;
      case 3:
        items = typeThreeItems;
        break;
      case 4:
        items = typeFourItems;
        break;
      case 5:
        items = typeFiveItems;
        break;
    }
    return items;
  }
  
  public void addTypeOneItem(ContactItem item) {
    typeOneItems.add(item);
    item.group = this;
  }
  
  /**
   * Empties all five buckets but keeps the name, type and icon.
   */
  public void clear() {
    typeOneItems.clear();
    typeTwoItems.clear();
    typeThreeItems.clear();
    typeFourItems.clear();
    typeFiveItems.clear();
  }
  
  public void addTypeTwoItem(ContactItem item) {
    typeTwoItems.add(item);
    item.group = this;
  }
  
  /**
   * Counts across all five buckets; for example, 2 type-1 items and 3 type-4 items give 5.
   */
  public int size() {
    return typeOneItems.size() + typeTwoItems.size() + typeThreeItems.size() + typeFourItems.size() + typeFiveItems.size();
  }
  
  public void addTypeThreeItem(ContactItem item) {
    typeThreeItems.add(item);
    item.group = this;
  }
  
  public Vector getTypeOneItems() {
    return getItems(1);
  }
  
  public void addTypeFourItem(ContactItem item) {
    typeFourItems.add(item);
    item.group = this;
  }
  
  public Vector getTypeTwoItems() {
    return getItems(2);
  }
  
  public void addTypeFiveItem(ContactItem item) {
    typeFiveItems.add(item);
    item.group = this;
  }
  
  public Vector getTypeThreeItems() {
    return getItems(3);
  }
  
  public Vector getTypeFourItems() {
    return getItems(4);
  }
  
  public Vector getTypeFiveItems() {
    return getItems(5);
  }
  
}
