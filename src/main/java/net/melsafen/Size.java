/*
 * Takes a width and a height but keeps neither; the class has no fields.
 */
package net.melsafen;

public final class Size
{

    public Size(int width, int height){
        super();
    }
}
