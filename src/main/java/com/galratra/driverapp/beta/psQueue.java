/*
 * A duplicate-free queue of priorityString items, with every mutation synchronized on the
 * instance. add skips items equal to one already queued; poll sorts the queue then takes the head;
 * flush hands over the whole queue; getAndRemoveItemsAtPriorityLevel splits out items of a single
 * priority.
 */
package com.galratra.driverapp.beta;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class psQueue {

    /**
     * Volatile because flush and getAndRemoveItemsAtPriorityLevel replace the reference, and size
     * reads it without taking the lock.
     */
    volatile Queue<priorityString> data;

    public psQueue(){
        data = new LinkedList<priorityString>();
    }
    public void add(priorityString _item) {
        synchronized (this) {
            boolean matchFound = false;
            if (data.size() > 0) {
                for (priorityString s : data) {
                    if (s.equals(_item)) {
                        matchFound = true;
                        break;
                    }
                }
            }
            if (!matchFound) {
                data.add(_item);
            }
        }
    }
    public priorityString poll () {
        synchronized (this) {
            try {
                // The queue is sorted on every poll so the head is the lowest by priorityString's
                // ordering; if the sort throws, the head is taken in insertion order. poll returns
                // null when the queue is empty.
                Collections.sort((List) data);
            } catch (Exception ignored) {}
            return data.poll();
        }
    }
    public int size() {
        if (data == null) { return 0; }
        return data.size();
    }
    /**
     * Items added after this call go into the new empty queue, not the returned one.
     */
    public Queue<priorityString> flush() {
        synchronized (this) {
            Queue<priorityString> ps = data;
            data = new LinkedList<priorityString>();
            return ps;
        }
    }
    /**
     * Drains the queue in order and keeps the other items in their original order. With [A(1),
     * B(2), C(1)] and priority 1, it returns [A, C] and leaves [B].
     */
    public Queue<priorityString> getAndRemoveItemsAtPriorityLevel(int _priority) {
        Queue<priorityString> itemsWithPriority = new LinkedList<priorityString>();
        Queue<priorityString> itemsWithOutPriority = new LinkedList<priorityString>();
        synchronized (this) {
            while (data.size()>0) {
                if(data==null) { continue; }
                priorityString ps = data.poll();
                if (ps == null) { continue; }
                if (ps.getPriority() == _priority) {
                    itemsWithPriority.add(ps);
                } else {
                    itemsWithOutPriority.add(ps);
                }
            }
            data = itemsWithOutPriority;
        }
    return itemsWithPriority;
    }
}
