/*
 * Empty serializable base type that both card recognizers return as their result.
 */
package cn.lansatec;

import java.io.Serializable;

public class BaseResult implements Serializable {
}
