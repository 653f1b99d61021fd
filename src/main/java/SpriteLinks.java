/**
 * Static helpers that wrap a display group inside another and undo it, and that sync menu items
 * with achievements. relink gives the wrapper the wrapped group's bounds, puts the wrapper in the
 * group's place among the parent's children, and makes the group the wrapper's child at 0,0.
 * unlink does the reverse for the first child. syncFlags enables each of the first 12 menu items
 * only if the matching achievement is unlocked.
 */
public final class SpriteLinks
{
    public static void relink(DisplayGroup target, DisplayGroup mediaPlayer)
    {
        if(mediaPlayer != null)
        {
            target.setBounds(mediaPlayer.x, mediaPlayer.y, mediaPlayer.width, mediaPlayer.height);
            // The wrapper now carries the position, so the child sits at the wrapper's origin.
            mediaPlayer.setPosition((short)0, (short)0);
            DisplayGroup parent = mediaPlayer.parent;
            if(parent != null)
            {
                target.setParent(parent);
                // The wrapper is inserted right after the group while the group still has this
                // parent, so it takes over the group's drawing order.
                parent.insertAfter(target, mediaPlayer);
            }
            mediaPlayer.setParent(target);
        }
    }

    public static void unlink(DisplayGroup audioBody)
    {
        if(audioBody.childCount() != 0)
        {
            Body icon = audioBody.childAt(0);
            DisplayGroup iconParent = audioBody.parent;
            icon.setParent(iconParent);
            // The freed child takes back the wrapper's bounds and drawing order.
            icon.setBounds(audioBody.x, audioBody.y, audioBody.width, audioBody.height);
            if(iconParent != null)
                iconParent.insertAfter(icon, audioBody);
        }
        // The wrapper is detached even when it had no child.
        audioBody.setParent(null);
    }

    public static void syncFlags(Menu menu)
    {
        Achievements goals = Achievements.getInstance();
        for(int i = 0; i < 12; i++)
        {
            boolean unlocked = goals.isUnlocked(i);
            menu.itemAt(i).setEnabled(unlocked);
        }

    }
}
