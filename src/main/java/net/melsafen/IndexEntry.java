/*
 * One archive index record: entry name, data file number, and byte offset and length in that file.
 */
package net.melsafen;

final class IndexEntry {

    String name;
    short fileId;
    int offset;
    int length;

    IndexEntry(){
        super();
    }
}
