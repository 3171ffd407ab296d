import java.util.Vector;

/**
 * The sheet's ButtonModels; a model's index here is its slot.
 */
class SheetDefinition
{
    Vector buttons = new Vector(20, 20);
}
