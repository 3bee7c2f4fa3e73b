// Stand-in for Y_DividerItemDecoration 2.0's Y_Divider (com.yanyusong.y_divideritemdecoration; only on the
// retired jcenter): the four side lines of one item, as built by Y_DividerBuilder.
package com.yanyusong.y_divideritemdecoration;

public class Y_Divider {
    final Y_SideLine left;
    final Y_SideLine top;
    final Y_SideLine right;
    final Y_SideLine bottom;

    Y_Divider(Y_SideLine left, Y_SideLine top, Y_SideLine right, Y_SideLine bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
