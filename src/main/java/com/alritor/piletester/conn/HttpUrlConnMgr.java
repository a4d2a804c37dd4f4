/*
 * Declares an empty public class with no fields or methods.
 */
package com.alritor.piletester.conn;

public class HttpUrlConnMgr 
{
}
