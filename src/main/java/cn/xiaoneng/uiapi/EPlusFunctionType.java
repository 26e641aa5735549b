/*
 * A plain enum with four DEFAULT_ constants and SELFDEFINE, and no fields or methods.
 */
package cn.xiaoneng.uiapi;

/**
 * The kinds of item in the chat's plus panel.
 */
public enum EPlusFunctionType {
    DEFAULT_EVALUATE, DEFAULT_PICTRUE, DEFAULT_CAMERA, DEFAULT_VIDEO, SELFDEFINE
}
