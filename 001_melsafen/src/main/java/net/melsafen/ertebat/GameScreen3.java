package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.melsafen.AlignedText;
import net.melsafen.BaseCanvas;
import net.melsafen.Cell;
import net.melsafen.ImageFont;
import net.melsafen.Marquee;
import net.melsafen.PackIndex;
import net.melsafen.SaveData;
import net.melsafen.ScrollableList;
import net.melsafen.TextUtil;

public final class GameScreen3 extends GameScreen2
{
	private boolean toggled;
	private static final String strings[];

    public final Image getBackgroundImage() {
        if(backImage == null)
            backImage = ErtebatMidlet.resources.getImage((new StringBuffer(String.valueOf(ErtebatMidlet.getPathPrefix()))).append(strings[0]).toString());
        return backImage;
    }

    public GameScreen3()
    {
        super(false);
    }

    public final void initScreen(int i, short word0)
    {
        super.initScreen(i, word0);
        displayText = inputText = "";
        startThread();
        ready = true;
        toggled = false;
    }

    protected final void openPage(int i, int start)
    {
        boolean flag = altFlag;
        chapterIndex = i;
        ResourceLoader1 rl = new ResourceLoader1(strings[2], ErtebatMidlet.getLoader());
        Cell imageStyle = new Cell();
        imageStyle.count = ErtebatMidlet.currentScreen.listFont.count;
        imageStyle.selected = true;
        SaveData saveData1 = SaveStore.getInstance().getImageData();
        imageStyle.position = saveData1.position;
        imageStyle.tile = ImageFont.create(ErtebatMidlet.currentScreen.colors[saveData1.level][1][saveData1.best], ErtebatMidlet.getPalette());
        Cell textStyle = new Cell();
        textStyle.count = ErtebatMidlet.currentScreen.listFont.count;
        textStyle.selected = true;
        SaveData saveData2 = SaveStore.getInstance().getTextData();
        textStyle.position = saveData2.position;
        textStyle.tile = ImageFont.create(ErtebatMidlet.currentScreen.colors[saveData2.level][0][saveData2.best], ErtebatMidlet.getPalette());
        Cell listStyle = new Cell();
        listStyle.count = ErtebatMidlet.currentScreen.listFont.count;
        listStyle.selected = true;
        SaveData saveData3 = SaveStore.getInstance().getListData();
        listStyle.position = saveData3.position;
        listStyle.tile = ImageFont.create(ErtebatMidlet.currentScreen.colors[saveData3.level][1][saveData3.best], ErtebatMidlet.getPalette());
        Cell labelStyle = new Cell();
        labelStyle.count = ErtebatMidlet.currentScreen.listFont.count;
        labelStyle.selected = true;
        SaveData saveData4 = SaveStore.getInstance().getLabelData();
        labelStyle.position = saveData4.position;
        labelStyle.tile = ImageFont.create(ErtebatMidlet.currentScreen.colors[saveData4.level][1][saveData4.best], ErtebatMidlet.getPalette());
        rl.imageStyle = imageStyle;
        rl.textStyle = textStyle;
        rl.listStyle = listStyle;
        rl.labelStyle = labelStyle;
        ImageFont.clearCache();
        rl.loadResource(i, strings[1], "", ErtebatMidlet.getLoader());
        book = null;
        System.gc();
        popup = new Marquee(ErtebatMidlet.currentScreen.titleFont, bodyFont, (short)0);
        showMessage(popup, TextUtil.prepare(rl.text));
        popup.pauseFor(ErtebatMidlet.currentScreen.titleDelay);
        menu = new ScrollableList(ErtebatMidlet.currentScreen.listFont, rl);
        menu.startIndex = start;
        ScrollableList scroll = menu;
        ScrollableList scroll1 = scroll;
        scroll.callback = this;

        java.lang.Thread thread = new java.lang.Thread(scroll1);
        thread.start();
        if(flag)
            BaseCanvas.flag = !BaseCanvas.flag;
    }

    public final void onFinished()
    {
        toggled = !toggled;
        onFinish();
        super.onFinished();
    }

    protected final void startChapter(int i)
    {
        book = new PackIndex(i, strings[1], "", ErtebatMidlet.getLoader());
        popup = new Marquee(ErtebatMidlet.currentScreen.titleFont, bodyFont, (short)0);
        showMessage(popup, TextUtil.prepare(book.title));
        popup.pauseFor(ErtebatMidlet.currentScreen.titleDelay);
    }

    protected final void onCancel()
    {
        ErtebatMidlet.instance.showMainScreen();
    }

    public final ResourceLoader1 createPage(int i)
    {
        ResourceLoader1 rl = new ResourceLoader1(strings[2], ErtebatMidlet.getLoader());
        try
        {
            rl.loadResource(i, strings[1], "", ErtebatMidlet.getLoader());
            return rl;
        }
        catch(java.lang.Exception exception)
        {
            return null;
        }
    }

    // Decodes the XOR-masked resource strings
    static
    {
        String sString[] = new String[3];
        String encoded[] = { "", "", "" };
        for(int l = 0; l < 3; l++)
        {
            char ac[] = encoded[l].toCharArray();
            int i1 = 0;
            do
            {
                int j1;
                switch(i1 % 5)
                {
                default:
                    j1 = 101;
                    break;

                case 1: // '\001'
                    j1 = 5;
                    break;

                case 2: // '\002'
                    j1 = 85;
                    break;

                case 3: // '\003'
                    j1 = 42;
                    break;

                case 0: // '\0'
                    j1 = 98;
                    break;
                }
                ac[i1] = (char)(ac[i1] ^ j1);
                i1++;
            } while(i1 < ac.length);
            sString[l] = (new String(ac)).intern();
        }
        strings = sString;
    }

    // Finds the item shown at the current scroll position, then shows or hides the items with alignment 0
    protected final synchronized void onFinish()
    {
        boolean flag = altFlag;
        toggled = !toggled;
        ScrollableList listBox = menu;
        int jk = 0;
        int j = 0;
        int target;
        while(true)
        {
            if(j < listBox.content.items.length)
            {
                target = listBox.content.items[j].visible ? 1 : 0;
                if(flag)
                    break;
                if(target != 0)
                {
                    int i = jk + listBox.content.items[j].size;
                    if(listBox.scrollOffset < i)
                    {
                        if(listBox.scrollOffset >= jk || listBox.scrollOffset + listBox.viewport.height > jk && listBox.scrollOffset + listBox.viewport.height <= i || listBox.scrollOffset < jk && listBox.scrollOffset + listBox.viewport.height > i)
                        {
                            target = j;
                            break;
                        }
                        if(listBox.scrollOffset + listBox.viewport.height < jk)
                        {
                            target = 0;
                            break;
                        }
                    }
                    jk += listBox.content.items[j].size;
                }
                j++;
                if(!flag)
                    continue;
            }
            target = 0;
            break;
        }
        int item = target;
        j = 0;
        while(true)
        {
            if(j < menu.content.items.length)
            {
                if(flag)
                    break;
                if(menu.content.items[j] instanceof AlignedText && ((AlignedText)menu.content.items[j]).alignment == 0)
                    menu.content.items[j].visible = toggled;
                j++;
                if(!flag)
                    continue;
            }
            menu.computeTotalHeight();
            break;
        }
        menu.scrollToItem(item);
    }

    protected final void drawExtras(Graphics graphics)
    {
        switch(super.state)
        {
        default:
            super.drawExtras(graphics);
            break;

        case 1: // '\001'
            if(toggled)
            {
                spriteGrid[15][exitHighlighted ? 1 : 0].draw(graphics, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, 40);
                break;
            }
            spriteGrid[14][exitHighlighted ? 1 : 0].draw(graphics, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, 40);
            break;
        }
    }

    public final void releaseResources()
    {
        super.releaseResources();
    }

}
