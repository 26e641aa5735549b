/*
 * Holds plain public fields with no checks. FunctionAdapter reads iconResId and name to draw each
 * cell.
 */
package cn.xiaoneng.uiapi;

/**
 * One item of the plus panel: its icon and name, and the screen it opens. An empty name and icon 0
 * make a placeholder.
 */
public class MessageFunction {
    public int iconResId;
    public String name;
    public int index;
    public EPlusFunctionType type;
    public Class<?> activityClass;
}
