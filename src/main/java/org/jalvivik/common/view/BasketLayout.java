/*
 * A vertical layout that rebuilds itself on every measure pass from the array given to
 * setChildren. Each child is detached from its old parent and placed into horizontal rows. A new
 * row starts when the next child and its margins would reach the measured width. It measures once
 * to learn its width and again after the rows are rebuilt.
 */
package org.jalvivik.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Basket layout: flows its children into horizontal rows that wrap.
 */
public class BasketLayout extends LinearLayout {
    /**
     * Starts empty, so until setChildren is called the layout adds nothing.
     */
    private View[] children = new View[0];

    public BasketLayout(Context context) {
       super(context);
       init(context);
    }

    public BasketLayout(Context context, AttributeSet attrs) {
       super(context, attrs);
       init(context);
    }

    public BasketLayout(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       init(context);
    }

    private LinearLayout newRow() {
       LinearLayout row = new LinearLayout(getContext());
       row.setOrientation(HORIZONTAL);
       return row;
    }

    private void init(Context context) {
       setOrientation(VERTICAL);
    }

    public void setChildren(View[] children) {
       this.children = children;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // Rows are recreated on every pass, so the old rows are dropped first.
       removeAllViews();
       // This first measure supplies getMeasuredWidth, which is the wrap limit below.
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       
       // Detach the children from their old rows and measure unmeasured ones.
       for (View child : this.children) {
          // A view can have only one parent, and addView throws if the child is still attached to
          // a row from an earlier pass.
          ViewGroup parent = (ViewGroup)child.getParent(); 
          if (parent != null) {
             parent.removeView(child);
          }
          
          // A child with no measured width gets an unconstrained measure to find its natural size.
          if (child.getMeasuredWidth() == 0) {
             int parentWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
             int parentHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
             child.measure(parentWidth, parentHeight);
          }
       }
       
       final int width = getMeasuredWidth();
       int currentRight = 0;
       int previousRightMargin = 0;
       LinearLayout currentRow = null;
       
       for (int i = 0; i < children.length; i++) {
          View child = children[i];
          
          // Children marked GONE go straight into this layout, take no width and do not start a
          // row.
          if (child.getVisibility() == View.GONE) {
             addView(child);
             continue;
          }
          
          if (currentRow == null) {
             currentRow = newRow();
             addView(currentRow);
          }
          
          // Neighbouring margins collapse into the larger of the two. For example, a previous
          // right margin of 8 and a left margin of 4 add a gap of 8.
          currentRight += Math.max(previousRightMargin, ((LinearLayout.LayoutParams)child.getLayoutParams()).leftMargin);
          currentRight += child.getMeasuredWidth();
          previousRightMargin = ((LinearLayout.LayoutParams)child.getLayoutParams()).rightMargin;
          
          // The fit test counts the trailing right margin: at width 300, a right edge of 290 plus
          // a margin of 10 gives 300, which is not less than 300, so the child wraps. An empty row
          // always accepts a child, so one wider than the layout gets its own row instead of
          // retrying forever.
          if (currentRight + previousRightMargin < width || currentRow.getChildCount() == 0) {
             // We are still OK.
             currentRow.addView(child);
          } else {
             // Not OK. Start with a new row, with same index i.
             i--;
             // Together with the i-- above, this makes the same child be retried at the start of a
             // fresh row.
             currentRow = null;
             currentRight = 0;
             previousRightMargin = 0;
          }
       }
       
       // Measures again so the new row views count in this layout's size.
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
