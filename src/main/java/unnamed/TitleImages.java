/*
 * Lists the resource paths of images under /title as a constant array that implementing classes
 * can name unqualified.
 */
package unnamed;

public interface TitleImages {
    /**
     * Twenty-one numbered frames come first, then eight named images ending with the background.
     */
    public static final String[] titlePaths = new String[]{"/title/00.png", "/title/01.png", "/title/02.png", "/title/03.png", "/title/04.png", "/title/05.png", "/title/06.png", "/title/07.png", "/title/08.png", "/title/09.png", "/title/10.png", "/title/11.png", "/title/12.png", "/title/13.png", "/title/14.png", "/title/15.png", "/title/16.png", "/title/17.png", "/title/18.png", "/title/19.png", "/title/20.png", "/title/title_00.png", "/title/title_01.png", "/title/title_02.png", "/title/title_03.png", "/title/title_04.png", "/title/title_05.png", "/title/title_11.png", "/title/title_bg.png"};
}
