/*
 * Callback contract for reordering or removing list rows by position.
 */
package com.brasabex.aws.cognito.cognitousersample.Tock.commonViews;

public interface ItemTouchHelperAdapter {

    public boolean onItemMove(int fromPosition, int toPosition);

    public void onItemDismiss(int position);

}
