/*
 * Callbacks a draggable grid reports to: drag start and end, swaps, moves and insertions by
 * position, plus column count and drag toggling.
 */
package app.calendar.drag;

public interface DragGridListener {
    
    public void onDragStart();
    public void onDragEnd();
    
    public void onItemSwapped(int dragPosition, int dropPosition);
    public void onItemMoved(int currentPosition,int previousPosition);
    public int getColumnCount();
    
    public void setDragEnabled(boolean isDragEnabled);
    public void onItemInserted(int draggingPosition);
}
