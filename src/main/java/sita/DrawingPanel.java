/*
 * Draws a rectangle outline on the panel, in the rubber band's point color, each time a
 * rubber-band drag ends; bracket gestures draw nothing.
 */
package sita;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DrawingPanel extends RubberBandPanel
{
  protected RubberBand rbRect;
  protected ApplicationState appstate;
  private Color color;
  private boolean fill; 

  public DrawingPanel(ApplicationState appstate)
  {
    super();
    this.appstate = appstate;
    rbRect = new RubberBandRectangle(appstate, this);
    
    setRubberBand(rbRect);
  }
  
  @Override
  public void rubberBandEnded(RubberBand rubberBand)
  {
    drawShape(rubberBand);
  }

  @Override
  public void bracketsEnded(RubberBand rubberBand) { }

  /**
   * Makes the rectangle band, created in the constructor, the active band again.
   */
  public void drawRectangles()
  {
    setRubberBand(rbRect);
  }

  public void setFill(boolean b)
  {
    fill = b;
  }
  
  public boolean getFill()
  {
    return(fill);
  }
    
  protected void drawShape(RubberBand rubberBand)
  {
    // getGraphics returns null when the panel is not displayable, and then nothing is drawn; the
    // context is disposed in finally even if drawing throws.
    Graphics g = getGraphics();
    if (g != null)
    {
      try
      {        
        g.setColor(rubberBand.getPointColor());
                
        drawRectangle(rubberBand, g); 
      }
      finally
      {
        g.dispose();
      }
    }
  }
  
  protected void drawRectangle(RubberBand rubberBand, Graphics g)
  {
    Rectangle r = rubberBand.getBounds();
    
    g.drawRect(r.x, r.y, r.width, r.height);
  }
}
