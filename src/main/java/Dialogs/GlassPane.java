/*
 * Draws an overlay image held by the shared ImagePane, using that pane's composite and zoom
 * transform, only while the pane marks the overlay active.
 */
package Dialogs;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class GlassPane extends JPanel
{
    final ImagePane imagePane;
    
        GlassPane(ImagePane imagePane)
        {
            this.imagePane = imagePane;
        }
    
        @Override
        public void paint(Graphics g)
        {
            if(imagePane.glasspane_activated && imagePane.glasspane_img!=null && this.isVisible())
            {
                // Drawing on a copy keeps the composite change out of the caller's Graphics;
                // dispose then releases that copy.
                Graphics2D g2 = (Graphics2D)g.create();
                g2.setComposite(imagePane.glassPaneComposite);
                g2.drawImage(imagePane.glasspane_img,imagePane.zoom,null);
                g2.dispose();
            }
        }
    }
