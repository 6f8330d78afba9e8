/* Stand-in for the share-panel SDK's Platform: a share target, named in the listener's calls. */
package cn.sharesdk.framework;

public class Platform {
}
