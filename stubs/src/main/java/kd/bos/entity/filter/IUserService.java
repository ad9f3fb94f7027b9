package kd.bos.entity.filter;

/**
 * Stand-in for the host platform: tells who the current user is.
 */
public interface IUserService {
    long getCurrentUserId();
}
