/*
 * Stand-in for the page framework's rendering context, a library that cannot be had; the help
 * application only passes it on.
 */
package oracle.cabo.ui;

public interface RenderingContext
{
}
