/**
 * Holds a byte kind code and a label string, both set by the constructor.
 */
class TypedValue
{
  byte kind;
  String label;
  
  public TypedValue(byte type, String str) 
  {
    kind = type;
    label = str;
  }
  
}
