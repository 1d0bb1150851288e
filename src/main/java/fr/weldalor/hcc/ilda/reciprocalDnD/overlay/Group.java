/*
 * Keeps a list of object identifier strings together with a parallel list of Boolean active flags,
 * one flag per identifier at the same index. Every add and remove override updates both lists, so
 * each flag stays next to its identifier, and new identifiers start active. isAllActive and
 * setActive read and write those flags, and equals lets two groups match regardless of order.
 */
package fr.weldalor.hcc.ilda.reciprocalDnD.overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class encapsulates a set of object identifiers. It wraps
 * ArrayList and keeps an active flag for each object.
 */
public class Group extends ArrayList<String> {

  private static final long serialVersionUID = 1L;

  /**
   * Index-aligned with the elements; for example, after add("b") on ["a"], this holds [true,
   * true].
   */
  protected ArrayList<Boolean> active = new ArrayList<Boolean>();

  public Group() {
    super();
  }

  public Group(Collection<String> c) {
    super(c);
    // Only this constructor sorts; identifiers added later keep their insertion position.
    Collections.sort(this);
    for (int i = 0; i < c.size(); i++)
      active.add(true);
  }

  public void add(int index, String element) {
    super.add(index, element);
    active.add(index, true);
  }

  public boolean add(String e) {
    active.add(true);
    return super.add(e);
  }

  public boolean addAll(Collection<? extends String> c) {
    for (int i = 0; i < c.size(); i++)
      active.add(true);
    return super.addAll(c);
  }

  public boolean addAll(int index, Collection<? extends String> c) {
    for (int i = 0; i < c.size(); i++)
      active.add(index, true);
    return super.addAll(index, c);
  }

  public String remove(int index) {
    active.remove(index);
    return super.remove(index);
  }

  public boolean remove(Object o) {
    // The flag is taken from the first occurrence's index, the same element that
    // ArrayList.remove(Object) drops.
    int index = indexOf(o);
    if (index != -1)
      active.remove(index);
    return super.remove(o);
  }

  public void clear() {
    active.clear();
    super.clear();
  }

  public boolean isAllActive() {
    for (Iterator<Boolean> iterator = active.iterator(); iterator.hasNext();) {
      Boolean a = iterator.next();
      if (a.booleanValue() == false)
        return false;
    }
    return true;
  }

  public void setActive(String objectID, boolean a) {
    int index = -1;
    // With duplicate identifiers, the last matching index wins.
    for (int i = 0; i < size(); i++) {
      if (get(i).equals(objectID))
        index = i;
    }
    if (index != -1)
      active.set(index, a);
  }

  public boolean equals(Object o) {
    if (super.equals(o))
      return true;
    // A sorted copy of the other list is compared next, so equality ignores element order.
    if (o instanceof ArrayList) {
      ArrayList<String> sorted = new ArrayList<String>((ArrayList<String>) o);
      Collections.sort(sorted);
      return super.equals(sorted);
    } else
      return false;
  }
}
