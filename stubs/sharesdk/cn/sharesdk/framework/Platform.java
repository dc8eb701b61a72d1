package cn.sharesdk.framework;

/**
 * Stand-in for the share service's platform type (cn.sharesdk): the app only names it in its
 * PlatformActionListener methods.
 */
public class Platform {
}
