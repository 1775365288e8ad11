package org.jalvivik.tasks.sync;

import java.util.Comparator;

import org.jalvivik.tasks.data.PendingOperation;

class EntryComparator implements Comparator<PendingOperation>
{
    final TaskEntry owner;
    long leftTime;
    long rightTime;
    long upperBound;
    long lowerBound;

    EntryComparator(TaskEntry owner)
    {
        this.owner = owner;
        upperBound = Integer.MAX_VALUE;
        lowerBound = Integer.MIN_VALUE;
    }

    @Override
    public int compare(PendingOperation left, PendingOperation right)
    {
        return compareTimes(left, right);
    }

    /**
     * Type-0 ops sort first; all others sort by ascending updatedTime. The long difference is clamped
     * to the int range so the cast cannot flip its sign. For example, 3000000000 minus 0 gives
     * 2147483646.
     */
    public int compareTimes(PendingOperation left, PendingOperation right)
    {
        int nDiff = Integer.MAX_VALUE;
        if (left.opType == 0) {
            nDiff = right.opType == 0 ? 0 : Integer.MIN_VALUE;
        } else {
            if (right.opType != 0)
            {
                leftTime = left.updatedTime;
                rightTime = right.updatedTime;
                if (leftTime - rightTime > upperBound)
                    nDiff = 2147483646;
                else
                if (leftTime - rightTime >= lowerBound)
                    nDiff = (int)(leftTime - rightTime);
                else
                    nDiff = -2147483646;
            }
                
            
        }
        return nDiff;
    }
}
