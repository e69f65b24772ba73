/*
 * Lays out a list of shapes as a grid, choosing the column count in setShapeList from how many
 * shapes there are.
 */
package com.zalrolix.screens.garlevel.upsell.menu.shapemenu;

import android.widget.FrameLayout;

import java.util.List;

public class MDShapeStyleMenuSubView extends FrameLayout
{
    protected MDShapeStyleMenuSubView()
    {
        super(null);
    }

    public void setOnShapeChangeListener(MDShapeMenuTabView.ShapeChangeListener onShapeChangeListener)
    {
    }

    public int columnCount;

    public void setShapeList(List<Object> objList)
    {
        // A null list returns early and keeps the previous columnCount.
        if(objList == null)
            return;

        int objCount = objList.size();

        // More shapes spread over more columns
        if(objCount > 12)
            columnCount = 5;
        else if(objCount > 9)
            columnCount = 4;
        else
            columnCount = 3;
        
        // True when the shapes fit in three rows; for 11 shapes, 4 columns give rows 2 and extra
        // 3.
        if(objCount <= columnCount * 3)
        {
        	int rows = objCount / columnCount; 
        	int extra = objCount % columnCount;
        	
        	throw null;
        }
        else
        	throw null;
    }

    public void setCurrentShape(String shapeId)
    {
        throw null;
    }
}
