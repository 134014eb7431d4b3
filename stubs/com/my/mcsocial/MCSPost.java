/*
 * Stand-in for the MCSocial library's wall post.
 */
package com.my.mcsocial;

public class MCSPost {
    public String message, name, caption, description, link, imageURL;
}
