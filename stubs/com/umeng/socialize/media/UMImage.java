/*
 * Stand-in for the share SDK's image media (the social service can't be had here); the stand-in
 * panel shares text only.
 */
package com.umeng.socialize.media;

public class UMImage {
}
