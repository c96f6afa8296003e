/*
 * Declares no members; an empty class in the handler package.
 */
package com.gardania.employeetransport.handler;

public class JSONParser {

}
