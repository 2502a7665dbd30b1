/*
 * Empty class with no fields, constructors or methods.
 */
package com.synoria.worldlist;

public class DownLoadMapUtils
{
}
