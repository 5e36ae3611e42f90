/*
 * Holds a person's name parts and gender as a value object. equals and hashCode both cover all
 * four fields, so two names match only when first name, infix, last name and gender all match, and
 * a null field matches only null. toString prints every field, writing a null gender as "null".
 */
package com.adyen.services.common;

/**
 * Encapsulates information about a person's name.
 *
 */
public class Name {
  
  private String firstName;
  private String infix;
  private String lastName;
  private Gender gender;
  
  /** Return a string-representation of the {@link Name} */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[first name=");
    sb.append(firstName);
    sb.append(", infix=");
    sb.append(infix);
    sb.append(", last name=");
    sb.append(lastName);
    sb.append(", gender=");
    // gender is read through name(), so a null gender needs its own branch to avoid a
    // NullPointerException.
    if (gender != null) {
      sb.append(gender.name());
    } else {
      sb.append("null");
    }
    sb.append("]");
    return sb.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Each field is folded into a running 31-based hash, with null counted as 0. These are the
    // same four fields that equals compares, so equal names get equal hash codes.
    result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
    result = prime * result + ((gender == null) ? 0 : gender.hashCode());
    result = prime * result + ((infix == null) ? 0 : infix.hashCode());
    result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Name other = (Name) obj;
    if (firstName == null) {
      if (other.firstName != null)
        return false;
    } else if (!firstName.equals(other.firstName))
      return false;
    // Enum constants are singletons, so an identity check is enough here and also handles null on
    // either side.
    if (gender != other.gender)
      return false;
    if (infix == null) {
      if (other.infix != null)
        return false;
    } else if (!infix.equals(other.infix))
      return false;
    if (lastName == null) {
      if (other.lastName != null)
        return false;
    } else if (!lastName.equals(other.lastName))
      return false;
    return true;
  }



  /** Different genders a person can have (M=Male,F=Female,U=Unknown). */ 
  public enum Gender {
	  MALE("M"), FEMALE("F"), UNKNOWN("U");
	  private String code;
	  Gender(String code) {
	    this.code = code;
	  }
  }
}
