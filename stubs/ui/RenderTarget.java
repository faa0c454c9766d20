// Stands in for the engine's render surface.
package ui;

public class RenderTarget {
}
