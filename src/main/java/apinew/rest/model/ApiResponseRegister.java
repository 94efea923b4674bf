/*
 * Registration reply with the same shape as ApiResponseUser: a status plus user data under "data".
 */
package apinew.rest.model;

public class ApiResponseRegister extends ApiResponseUser {
}
